/*
 * Maps Quran positions and Arabic words to stored data by floor searches over two small sorted
 * tables. findAyaKey returns the key in ayaKeys at or before a sura_aya position. searchWord uses
 * the floor entry in arabicWords to pick a search file on the memory card, and turns that file's
 * line for the exact word into Bookmarks through parseWordResults. findBookmarkAya looks up an aya
 * in a bundled bookmarks resource and returns the number stored with it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import main.Quran;

public final class QuranSearch
{  
    private static String[] ayaKeys = { "1_1", "4_78", "8_14", "15_26", "24_15", "35_18", "51_11" };
    private static String[] arabicWords = { "آتاك", "أجوركم", "أشد", "ألد", "أوليس", "استسقاه", "البصر", "السائحون", "القدس", "الموالي", "بالإفك", "بسحرهما", "بهن", "تحصوه", "تصاحبني", "تليت", "جعلوا", "خاسرة", "ذرة", "زجرا", "سندس", "صراطا", "عبادته", "غرفة", "فاتخذوه", "فتكوى", "فعقروها", "فيخرج", "كأنك", "لأقرب", "لشوبا", "لنتخذن", "مبشرا", "مسفوحا", "منزلون", "نرد", "هاد", "وأكبر", "واشدد", "والمرجفون", "وتمت", "ورهبا", "وفتحت", "ولنذيقنهم", "وهزي", "ويهيئ", "يجمع", "يسبحون", "يعقلون", "ينجيه" };

    /**
     * Finds the last key in ayaKeys that does not come after suraAya. For example, "24_20" lands
     * on "24_15" at index 4 and returns it. "24_10" matches sura 24, but aya 15 is past it, so
     * index 3, "15_26", is returned. "3_5" narrows to index 1, "4_78", whose sura is larger, so
     * "1_1" is returned.
     */
    public static String findAyaKey(String suraAya)
    {
        System.out.println("in binary search word=" + suraAya);
        // suraAya must be two decimal integers joined by an underscore; a missing underscore or a
        // non-numeric part throws an unchecked exception.
        int surahNum = Integer.parseInt(suraAya.substring(0, suraAya.indexOf("_")));
        int ayaNum = Integer.parseInt(suraAya.substring(suraAya.indexOf("_") + 1, suraAya.length()));

        int low = 0;
        int high = ayaKeys.length;
        int matchIndex = -1;
        int currentSurah = 0;

        while(low <= high)
        {
            // Rounds the midpoint up: with low 0 and high 7 it is 4.
            int midPoint = low + (high - low + 1)/2;
            currentSurah = Integer.parseInt(ayaKeys[midPoint].substring(0, ayaKeys[midPoint].indexOf("_")));
            int currentAyaNum = Integer.parseInt(ayaKeys[midPoint].substring(ayaKeys[midPoint].indexOf("_") + 1, ayaKeys[midPoint].length()));
            if(surahNum == currentSurah)
            {
                // Within the same sura the key counts only if its aya is not past the target;
                // otherwise the key before it is taken.
                if (currentAyaNum <= ayaNum)
                {
                    matchIndex = midPoint;
                }
                else
                {
                    matchIndex = midPoint - 1;
                }
                break;
            }
            else if(surahNum > currentSurah)
            {                
                low = midPoint + 1;
                // At the last key the target sura is past every key, so the last key is the floor.
                if (midPoint >= ayaKeys.length - 1)
                {
                    matchIndex = midPoint;
                    break;
                }
                else
                {
                    int nextAyaNumBegin = ayaKeys[midPoint+ 1].indexOf("_");
                    int nextSurah = Integer.parseInt(ayaKeys[midPoint + 1].substring(0, nextAyaNumBegin));
                    int nextAyaNum = Integer.parseInt(ayaKeys[midPoint + 1].substring(nextAyaNumBegin + 1, ayaKeys[midPoint + 1].length()));
                    // If the next key's sura is still not past the target, the floor lies to the
                    // right and the search goes on from low; otherwise this key is the floor.
                    if(nextSurah <= surahNum)
                    {
                        continue;
                    }
                    else
                    {
                        matchIndex = midPoint;
                    }
                }
                break;
            }
            else
            {                
                // Checks index 1, not 0, because the rounded-up midpoint never lands on 0 while
                // high is at least 1.
                if (midPoint == 1)
                {
                    matchIndex = 0;
                }
                else
                {
                    high = midPoint - 1;
                    continue;
                }
                break;
            }
        }        
        System.gc();
        return ayaKeys[matchIndex];
    }

    public final Vector searchWord(String word)
    {
        int searchIndex = -1;
        int low = 0;
        int high = arabicWords.length-1;
        while(low <= high)
        {
            // The rounded-up midpoint stays in range here because high starts at
            // arabicWords.length - 1. compareTo orders strings by UTF-16 code units.
            int midPoint = low + (high - low + 1)/2;
            String currentWord = arabicWords[midPoint];
            if (word.compareTo(currentWord) == 0)
            {
                searchIndex = midPoint;
                break;
            }
            else if (word.compareTo(currentWord) > 0)
            {
                if(midPoint >= arabicWords.length - 1)
                {
                    searchIndex = midPoint;
                    break;
                }
                if (arabicWords[midPoint + 1].compareTo(word) <= 0)
                {
                    low = midPoint + 1;
                    continue;
                }
                else
                {
                    searchIndex = midPoint;
                }
                break;
            }
            else
            {
                if (midPoint == 0)
                {
                    searchIndex = midPoint;
                }
                else
                {
                    high = midPoint - 1;
                    continue;
                }
                break;
            }
        }
        
        // Search files are numbered from 1: floor index 0 opens file 1, and index 3 opens file 4.
        int searchFileNumber = searchIndex + 1;
        // fileconn.dir.memorycard is the JSR-75 property that gives the memory card root as a file
        // URL; the folder path and file number are appended to it.
        String dir = System.getProperty("fileconn.dir.memorycard");
        FileConnection fc = null;
        DataInputStream din = null;

        Vector bookmarks = new Vector();

        try
        {
            fc = (FileConnection) Connector.open((dir + "ASGAQuran/search/") + searchFileNumber, Connector.READ);
            if(fc.exists())
            {
                din = new DataInputStream(fc.openInputStream());
            }
            String foundWord = "";
            boolean matched = false;
            while (din != null && din.available()>0)
            {
                String line = din.readUTF();
                // A line holds its word before the first "a"; lines with no "a" are skipped.
                int divIndex = line.indexOf("a");            

                if(divIndex>=0)
                {
                    foundWord = line.substring(0,divIndex).trim();
                    matched = foundWord.equalsIgnoreCase(word);

                    if(matched)
                    {
                        // Returns on the first line whose word equals the input, ignoring case;
                        // later lines are not read.
                        bookmarks = parseWordResults(line);
                        System.gc();
                        return bookmarks;
                    }
                }
            }            
        }
        catch (IOException e)
        {            
        }
        catch (SecurityException se)
        {
            // On SecurityException the caller gets a one-element Vector holding the String
            // "SecurityException" instead of Bookmarks.
            bookmarks.addElement("SecurityException");
            return bookmarks;
        }
        finally
        {
            try
            {
                if (din != null) din.close();
                if (fc != null) fc.close();
            }
            catch (Exception e)
            {
                // A return in finally replaces any value returned from try, so a failing close
                // yields null even after a match.
                return null;
            }
        }

        // Reached when the file is missing, no line matches, or reading threw IOException.
        return null;
    }

    private static Vector parseWordResults(String data)
    {
        Vector v = new Vector();
        
        // data is the word followed by entries of the form a<sura>_<aya>,<top>; each pass parses
        // one entry and then finds the next "a" after its comma.
        int nDiv = data.indexOf("a");
        while (nDiv >= 0)
        {
            int lastDiv = data.indexOf("_", nDiv);
            Bookmark bookmark = new Bookmark();

            String suraStr = data.substring(nDiv + 1, lastDiv);
            int suraNum = Integer.parseInt(suraStr);
            bookmark.setOffset(suraNum);

            int nextDiv = data.indexOf(",", lastDiv);
            String ayaStr = data.substring(lastDiv + 1, nextDiv);
            int ayaNum = Integer.parseInt(ayaStr);

            // The aya maps to a page of imagesPerFile ayas, rounded up, and to a zero-based slot
            // on that page. If imagesPerFile were 10, aya 23 would give page 3 and index 2, and
            // aya 20 would give page 2 and index 9.
            int page = ayaNum / Quran.instance.imagesPerFile;
            int r = ayaNum % Quran.instance.imagesPerFile;
            if (r > 0) page ++;
            String ayaKey = suraStr + "_" + page;
            bookmark.setName(ayaKey);

            if(r==0)
            {
                r = Quran.instance.imagesPerFile;
            }
            bookmark.setIndex(r - 1);
            
            nDiv = data.indexOf("a", nextDiv);
            int top = 0;
            // The last entry's top value runs to the end of the string.
            if(nDiv<0)
            {
                String topStr = data.substring(nextDiv + 1);
                top = Integer.parseInt(topStr);
            }
            else
            {
                String topStr = data.substring(nextDiv + 1, nDiv);
                top = Integer.parseInt(topStr);
    
            }            
            bookmark.setLength(top);
            
            //if not already added then this unique bookmark
            if (v.indexOf(bookmark) == -1) 
                v.addElement(bookmark);
        }
        return v;
    }

    /**
     * Scans the resource /bookmarks/<key> for a UTF line "<aya>,<number>" whose aya equals the
     * given one, ignoring case, and returns the number, or -1 when none matches. A missing
     * resource yields a null stream; the exception that follows is caught and -1 is returned.
     */
    public final int findBookmarkAya(String aya, String key)
    {
        System.out.println("in aya search");

        int searchIndex = -1;
        InputStream in = getClass().getResourceAsStream("/bookmarks/" + key);
        DataInputStream din = new DataInputStream(in);
                      
        try
        {
            String keyAya = "";
            boolean matched = false;
            while (din.available()>0)
            {
                String line = din.readUTF();
                keyAya = line.substring(0,line.indexOf(","));
                matched = keyAya.equalsIgnoreCase(aya);
                if(matched)
                {
                    searchIndex = Integer.parseInt(line.substring(line.indexOf(",") + 1, line.length()));
                    return searchIndex;
                }                                
            }            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                din.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }            
        }

        return searchIndex;
    }
}
