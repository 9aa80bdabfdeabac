/*
 * Offers a two-row choice for the continuous-play setting. Choosing a row stores 1 or 2 in
 * Quran.instance.continiousPlay and writes it as a single int to the record store
 * "ContiniousPlay". It then shows an info alert for two seconds, after which the display returns
 * to the previous screen. The stored value is also used as the row to preselect, so value and row
 * number must stay aligned.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import main.Quran;
import main.ScrollListCanvas;

public final class ContinuousPlayMenu extends ScrollListCanvas {
    private Displayable previousScreen;

    public ContinuousPlayMenu(Displayable previousScreen) {
        this.previousScreen = previousScreen;
        setViewMode(VIEW_MODE_ANSI);
        setHeaderText(Quran.instance.language.getString(69));
        setCenterText(Quran.instance.language.getString(35));
        setFooterRightText(Quran.instance.language.getString(34));

        Vector items = new Vector();
        items.addElement(Quran.instance.language.getString(46));
        items.addElement(Quran.instance.language.getString(47));
        setItems(items);
        System.gc();
        // The current setting, 1 or 2, doubles as the 1-based row to preselect.
        setCurrentIndex(Quran.instance.continiousPlay);
    }

    protected final void onLeftSoftKey() {
    }

    private static void saveContinuousPlay() {
        RecordStore recordStore = null;
        DataOutputStream dataOutputStream = null;
        try {
            // Creates the store if it is missing. The first save adds the only record, which in a
            // fresh store gets ID 1, and later saves overwrite record 1.
            recordStore = RecordStore.openRecordStore("ContiniousPlay", true);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeInt(Quran.instance.continiousPlay);
            byte[] data = outputStream.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreException e2) {
            e2.printStackTrace();
        } finally {
            if (recordStore != null) {
                try {
                    // If closing the store throws, the method returns before the data stream is
                    // closed.
                    recordStore.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    return;
                } catch (RecordStoreException e) {
                    return;
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected final void onRightSoftKey() {
        releaseImages();
        Quran.instance.display.setCurrent(this.previousScreen);
    }

    protected final void onFirePressed() {
        Alert alert;
        switch (getCurrentIndex()) {
            case 1:
                Quran.instance.continiousPlay = 1;
                saveContinuousPlay();
                break;
            case 2:
                Quran.instance.continiousPlay = 2;
                saveContinuousPlay();
                break;
        }
        releaseImages();
        // Row 1 shows message 92 and row 2 shows message 93. Passing previousScreen as the next
        // screen means the display goes back there once the 2000 ms alert ends.
        if (getCurrentIndex() - 1 == 0) {
            alert = new Alert(Quran.instance.language.getString(4),
                    Quran.instance.language.getString(69) + " " + Quran.instance.language.getString(92), null, AlertType.INFO);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert, this.previousScreen);
        } else if (getCurrentIndex() - 1 == 1) {
            alert = new Alert(Quran.instance.language.getString(4),
                    Quran.instance.language.getString(69) + " " + Quran.instance.language.getString(93), null, AlertType.INFO);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert, this.previousScreen);
        }
    }
}
