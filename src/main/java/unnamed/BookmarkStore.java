/*
 * Keeps the user's bookmarks in a Vector that mirrors the record store "bookmarksRS", and adds
 * static helpers for small named stores that hold an int or a list of strings. The constructor
 * loads every record into memory. addBookmark and removeBookmark change only that list,
 * clearBookmarks also deletes the store, and saveBookmarks rewrites the store from the list, one
 * UTF record per bookmark. addBookmark shows a two-second alert on the current display for each
 * outcome, and the store methods print record-store and I/O exceptions instead of throwing them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import main.Quran;

public final class BookmarkStore {
    /**
     * Replaced rather than emptied by loadBookmarks and clearBookmarks, so a Vector returned
     * earlier by getBookmarks no longer tracks this store after those calls.
     */
    private Vector bookmarks = new Vector();
    /**
     * Opened by loadBookmarks and saveBookmarks and closed in each one's finally block, so it is
     * not held open between calls.
     */
    private RecordStore store;

    public BookmarkStore() {
        this.loadBookmarks();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes to it are what saveBookmarks
     * writes.
     */
    public final Vector getBookmarks() {
        return this.bookmarks;
    }

    /**
     * Refuses a bookmark whose name and index both match an existing one, and refuses any bookmark
     * once 50 are held. For example, with 49 held a new one makes 50, and the next is refused with
     * the warning from string 24. On an empty list the duplicate scan is skipped, and nothing here
     * is persisted.
     */
    public final void addBookmark(Bookmark bm) {
        boolean duplicate = false;
        Alert alert;
        if(this.bookmarks.size() == 0) {
            alert = new Alert(Quran.instance.language.getString(4), Quran.instance.language.getString(22), null, AlertType.CONFIRMATION);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert);
            this.bookmarks.addElement(bm);
        } else if(this.bookmarks.size() < 50) {
            for(int i = 0; i < this.bookmarks.size(); ++i) {
                Bookmark existing = (Bookmark)this.bookmarks.elementAt(i);
                // Both name and index must match, so the same name at another index counts as a
                // new bookmark.
                if(existing.getName().equals(bm.getName()) && existing.getIndex() == bm.getIndex()) {
                    duplicate = true;
                    break;
                }
            }

            if(duplicate) {
                alert = new Alert(Quran.instance.language.getString(11), Quran.instance.language.getString(23), null, AlertType.WARNING);
                alert.setTimeout(2000);
                Quran.instance.display.setCurrent(alert);
            } else {
                alert = new Alert(Quran.instance.language.getString(4), Quran.instance.language.getString(22), null, AlertType.CONFIRMATION);
                alert.setTimeout(2000);
                Quran.instance.display.setCurrent(alert);
                this.bookmarks.addElement(bm);
            }
        } else {
            alert = new Alert(Quran.instance.language.getString(11), Quran.instance.language.getString(24), null, AlertType.WARNING);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert);
        }

    }

    /**
     * Removes by position in memory only, and an index outside 0..size-1 makes Vector throw; the
     * record stays in the store until saveBookmarks runs.
     */
    public final void removeBookmark(int index) {
        this.bookmarks.removeElementAt(index);
    }

    /**
     * Deletes the store at once rather than waiting for saveBookmarks; a missing store raises a
     * RecordStoreException, which is printed.
     */
    public final void clearBookmarks() {
        try {
            this.bookmarks = null;
            this.bookmarks = new Vector();
            RecordStore.deleteRecordStore("bookmarksRS");
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads each record as one UTF string and parses it with the Bookmark constructor, walking
     * record IDs 1 to getNumRecords. This relies on saveBookmarks refilling a freshly created
     * store, where records are numbered 1, 2, 3 in the order they are added. A failure stops the
     * loop and keeps the bookmarks already read, or the empty Vector if opening failed.
     */
    private Vector loadBookmarks() {
        this.bookmarks = new Vector();
        DataInputStream input = null;

        try {
            this.store = RecordStore.openRecordStore("bookmarksRS", true);
            this.bookmarks = new Vector(this.store.getNumRecords());

            for(int i = 1; i <= this.store.getNumRecords(); ++i) {
                byte[] record = this.store.getRecord(i);
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                input = new DataInputStream(bytes);
                String data = input.readUTF();
                Bookmark bookmark = new Bookmark(data);
                this.bookmarks.addElement(bookmark);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                if(input != null) {
                    input.close();
                }

                this.store.closeRecordStore();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

        return this.bookmarks;
    }

    /**
     * Adds bookmarks in list order, so each record ID is its list position plus one, which is the
     * order loadBookmarks reads back.
     */
    public final void saveBookmarks() {
        DataOutputStream output = null;

        try {
            try {
                // Deleting first drops records of removed bookmarks; a missing store, as before
                // the first save, is printed and the save goes on.
                RecordStore.deleteRecordStore("bookmarksRS");
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (InvalidRecordIDException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

            this.store = RecordStore.openRecordStore("bookmarksRS", true);
            int i = 0;
            QuranSearch search = new QuranSearch();

            while(i < this.bookmarks.size()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                output = new DataOutputStream(bytes);
                Bookmark bookmark = (Bookmark)this.bookmarks.elementAt(i);
                // The key passed is sura plus "_" plus the 1-based aya, because getOrder is
                // 0-based; for example sura 2 with index 4 gives "2_5".
                String ayaKey = QuranSearch.findAyaKey(bookmark.getOffset() + "_" + (bookmark.getOrder() + 1));
                // The fourth saved field comes from this search, not from a Bookmark getter.
                int aya = search.findBookmarkAya(bookmark.getOffset() + "_" + (bookmark.getOrder() + 1), ayaKey);
                // Fields are joined with "-", for example "Title-12-2-255-4" for title, page,
                // sura, aya and aya index. A title may contain "-": the reader counts from the end.
                output.writeUTF(bookmark.getName() + "-" + bookmark.getIndex() + "-" + bookmark.getOffset() + "-" + aya + "-" + bookmark.getOrder());
                byte[] record = bytes.toByteArray();
                this.store.addRecord(record, 0, record.length);
                ++i;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                if(output != null) {
                    output.close();
                }

                this.store.closeRecordStore();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Makes value the only record in the store named prefixKey. A non-empty store is closed,
     * deleted and reopened empty, and closing comes first because deleteRecordStore throws while
     * the store is open. writeInt stores the value as 4 big-endian bytes.
     */
    public static void saveInt(int value, String prefixKey) {
        RecordStore recordsStore = null;

        try {
            recordsStore = RecordStore.openRecordStore(prefixKey, true);

            if (recordsStore.getNumRecords() != 0) {
                recordsStore.closeRecordStore();
                RecordStore.deleteRecordStore(prefixKey);
                recordsStore = RecordStore.openRecordStore(prefixKey, true);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);

        try {
            output.writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Each toByteArray call returns the same 4 bytes, so offset 0 and the length match.
            recordsStore.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);

            try {
                bytes.flush();
                bytes.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {
            recordsStore.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens or creates the store and returns one String per record in record ID order. A record
     * that fails to decode is printed and skipped, and a new or empty store gives an empty Vector.
     */
    public static Vector readStrings(String prefixKey) {
        RecordStore rs = null;
        Vector list = new Vector();

        try {
            rs = RecordStore.openRecordStore(prefixKey, true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        try {
            for(int i = 1; i <= rs.getNumRecords(); ++i) {
                ByteArrayInputStream stream = new ByteArrayInputStream(rs.getRecord(i));
                DataInputStream dataInputStream = new DataInputStream(stream);

                try {
                    list.addElement(dataInputStream.readUTF());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        dataInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

        return list;
    }

    /**
     * Reads every record as an int and keeps the last one read. A new or empty store returns 0, as
     * does a store whose records all fail to decode.
     */
    public static int readInt(String prefixKey) {
        RecordStore rs = null;
        int value = 0;

        try {
            rs = RecordStore.openRecordStore(prefixKey, true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        try {
            for(int i = 1; i <= rs.getNumRecords(); ++i) {
                ByteArrayInputStream stream = new ByteArrayInputStream(rs.getRecord(i));
                DataInputStream dataInputStream = new DataInputStream(stream);

                try {
                    value = dataInputStream.readInt();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        dataInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

        return value;
    }
}
