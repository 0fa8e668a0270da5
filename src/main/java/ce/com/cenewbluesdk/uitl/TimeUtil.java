package ce.com.cenewbluesdk.uitl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The watch keeps wall-clock time with no zone: a device time is a u32 count of seconds since
 * 1970-01-01 00:00 on the watch's clock, which the phone sets to its local time.
 */
public class TimeUtil {

    /**
     * A device time as a Calendar. With local set the seconds are read as the watch's wall clock
     * and moved to the phone's zone; without it they are taken as UTC epoch seconds.
     */
    public static Calendar s2CForDev(int devSeconds, boolean local) {
        long ms = (devSeconds & 0xffffffffL) * 1000L;
        if (local) {
            ms -= TimeZone.getDefault().getOffset(ms);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    /** Epoch ms as the watch's wall-clock seconds, the inverse of s2CForDev(.., true). */
    public static int msToDevSeconds(long ms) {
        return (int) ((ms + TimeZone.getDefault().getOffset(ms)) / 1000L);
    }

    public static String long2String(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }
}
