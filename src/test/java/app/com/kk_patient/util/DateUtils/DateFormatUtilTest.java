/*
 * Checks both shapes of formatRelativeTime: the current moment as plain HH:mm, and a past date as
 * a full date with the Chinese half-day marker and 12-hour time.
 */
package app.com.kk_patient.util.DateUtils;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 聊天时间分隔条的文字 */
public class DateFormatUtilTest {

    @Test
    public void dividerTextsAreFilledIn() {
        assertTrue(DateFormatUtil.formatRelativeTime(System.currentTimeMillis()).matches("\\d{2}:\\d{2}"));
        Calendar c = Calendar.getInstance();
        // 15:20 on 1 July 2019 becomes 下午 03:20, so the hour is shown 12-hour and zero-padded.
        c.set(2019, Calendar.JULY, 1, 15, 20);
        assertEquals("2019年7月1日 下午 03:20", DateFormatUtil.formatRelativeTime(c.getTimeInMillis()));
    }
}
