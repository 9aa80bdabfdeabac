/*
 * Loads the timing index for one surah and one narrator from the file
 * ASGAQuran/Audio/<narrator>/<surah>.dat, found under the memory-card root named by the
 * fileconn.dir.memorycard property. Each record is a long start, a long end and a short flag, 18
 * bytes in all. The three values are kept in parallel vectors as decimal strings, and the getters
 * parse them back by record index. loadIndex must run before the getters return anything but
 * defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import main.Quran;

public final class AudioIndexReader {
    private Vector starts;
    private Vector ends;
    private Vector flags;
    private int surah;

    public AudioIndexReader(int surah) {
        this.surah = surah;
    }

    /**
     * Returns true only when the file exists and was read to the end. A missing file returns false
     * with no alert, while I/O and security errors show the error alert. The vectors are reset on
     * each call, so a read that fails partway keeps only the records read before the failure. A
     * failure while closing the stream returns false even after a full read.
     */
    public final boolean loadIndex(int narrator) {
        DataInputStream dataInputStream = null;
        FileConnection fileConnection = null;
        this.starts = new Vector();
        this.ends = new Vector();
        this.flags = new Vector();
        try {
            fileConnection = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard")
                    + "ASGAQuran/Audio/" + narrator + "/" + this.surah + ".dat", Connector.READ);
            if (fileConnection.exists()) {
                dataInputStream = fileConnection.openDataInputStream();
                while (dataInputStream.available() > 0) {
                    starts.addElement(dataInputStream.readLong() + "");
                    ends.addElement(dataInputStream.readLong() + "");
                    flags.addElement(dataInputStream.readShort() + "");
                }
                return true;
            }
        } catch (IOException e) {
            Quran.instance.showErrorAlert();
        } catch (SecurityException e2) {
            Quran.instance.showErrorAlert();
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e3) {
                    return false;
                }
            }
            if (fileConnection != null) {
                try {
                    fileConnection.close();
                } catch (IOException e4) {
                }
            }
        }
        return false;
    }

    public final long getEnd(int i) {
        // An index past the loaded records gives 0, as getStart does.
        long end = 0L;
        if (!(ends == null || ends.size() == 0)) {
            if (ends.size() > i) {
                end = Long.parseLong(ends.elementAt(i).toString());
            }
        }
        return end;
    }

    public final short getFlag(int i) {
        short flag = 0;
        if (!(flags == null || flags.size() == 0)) {
            if (flags.size() > i) {
                flag = Short.parseShort(flags.elementAt(i).toString());
            }

        }
        // The stored flag is shifted down by one, so a stored 3 returns 2, and a missing record
        // returns -1.
        return (short) (flag - 1);
    }

    public final long getStart(int i) {
        long start = 0L;
        if (!(starts == null || starts.size() == 0)) {
            if (starts.size() > i) {
                start = Long.parseLong(starts.elementAt(i).toString());
            }
        }
        return start;
    }
}
