/*
 * Decides whether the feedback prompt is due, keeping its state in two MIDP record stores. If a
 * store named FeedBackDisable exists, the answer is always no. Otherwise the FeedBack store holds
 * one record with a due time in epoch seconds. The first call writes a due time three days ahead
 * and answers no, and later calls answer yes once the truncated current time has reached it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class FeedbackPrompt
{

    public final boolean shouldShowFeedback()
    {
        try
        {            
            // With createIfNecessary false, a missing store throws RecordStoreNotFoundException, a
            // RecordStoreException, which is the signal that feedback is still enabled.
            RecordStore.openRecordStore("FeedBackDisable", false).closeRecordStore();
            return false;
        }
        catch (RecordStoreException rse)
        {
            // feedback not disabled; go on
        }
        
        try
        {
            RecordStore rs = RecordStore.openRecordStore("FeedBack", true);

            if (rs.getNumRecords() == 0)
            {
                long timestamp = timestampAfterDays(3);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeLong(timestamp);
                byte[] ts = baos.toByteArray();
                rs.addRecord(ts, 0, ts.length);
                rs.closeRecordStore();
                return false;
            }
            else if (rs.getNumRecords() == 1)
            {
                // Record IDs start at 1, so the one record written on the first call is record 1.
                byte[] ts = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(ts);
                DataInputStream dis = new DataInputStream(bais);
                long timestamp = dis.readLong();

                rs.closeRecordStore();

                // if 3 days have past show it
                Calendar cal=Calendar.getInstance();
                cal.setTime(new Date());
                // Calendar.HOUR is the 12-hour field, so these sets move to the start of the
                // current AM or PM half, not to midnight.
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                long now = cal.getTime().getTime() / 1000; // seconds since the epoch

                if (timestamp > now)
                {
                    // show after 3 days
                    return false;
                }
                else
                {
                    // show now
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Also reached when the store holds more than one record or when any read or write throws.
        return false;
    }

    public static long timestampAfterDays(int days)
    {
        Calendar cal=Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        long now = cal.getTime().getTime() / 1000;

        long timestamp = now;
        // With days 3 this adds 3 * 24 * 60 * 60 = 259200 seconds; the product is computed in int.
        timestamp += (days * 24 * 60 * 60);
        
        return timestamp;
    }
}
