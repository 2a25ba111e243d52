/*
 * Fixes how DateUtils turns the server's ISO times into the strings the screens show. The JVM's
 * default zone is forced to UTC so the results do not depend on the machine. The system 12/24-hour
 * setting is switched between assertions to pick the clock style.
 */
package com.mivitra.taxidriver.client.core.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * The times the booking, receipt, report and chat screens and the printed receipt show for the
 * server's ISO times.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {
    /**
     * Ends in "Z", so it is read as UTC.
     */
    private static final String COMPLETED = "2026-12-18T21:05:00.000Z";
    private TimeZone savedZone;
    private Context context;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // Methods that take no zone then use UTC, and tearDown puts the saved zone back so later
        // tests see the original.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void screenTimesFollowZoneAndHourSetting() {
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        // 21:05 UTC is 16:05 in New York in winter, which is shown as 04:05 PM.
        assertEquals("Dec 18, 2026 04:05 PM", DateUtils.formatDate(COMPLETED, "America/New_York", context));
        // Ho Chi Minh City is UTC+7, so the same instant is 04:05 the next day, and only the time
        // is shown.
        assertEquals("04:05 AM", DateUtils.formatDateGetTimeInZone(COMPLETED, "Asia/Ho_Chi_Minh", context));
        // The report form takes no zone, so it shows the UTC time of 09:05 PM.
        assertEquals("12/18/2026 09:05 PM", DateUtils.formatDateReport(COMPLETED, context));

        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("Dec 18, 2026 16:05", DateUtils.formatDate(COMPLETED, "America/New_York", context));
        // Without a "Z" the time is read in the booking's own zone.
        assertEquals("Dec 18, 2026 09:00", DateUtils.formatDate("2026-12-18T09:00:00", "Europe/Paris", context));
        assertEquals("Dec 18, 2026 21:05", DateUtils.formatDate("2026-12-18T21:05:00Z", context));
        // Unreadable text is shown as it came.
        assertEquals("soon", DateUtils.formatDate("soon", null, context));
    }

    @Test
    public void printedReportAndDurationForms() {
        // The short form uses a two-digit year.
        assertEquals("12/18/26", DateUtils.formatDateSlashShort(COMPLETED));
        assertEquals(1797580800000L, DateUtils.parseDate("2026-12-18T09:00:00.000", "Europe/Paris").getTime());
        // Slash-separated input comes back dash-separated with seconds added.
        assertEquals("2026-12-01 00:00:00", DateUtils.pareDateReport("2026/12/01 00:00"));
        // Input in another shape is returned unchanged.
        assertEquals("01/12/2026", DateUtils.pareDateReport("01/12/2026"));
        // 25 minutes and 20 seconds in milliseconds shows as whole minutes, with the seconds
        // dropped.
        assertEquals("25 min", DateUtils.getMin(25 * 60000L + 20000L));
        // 900 gives 15 min, so this overload's first argument is in seconds.
        assertEquals("15 min", DateUtils.getMin(900, 0, context));
        // Ten seconds shows as 1 min, not 0 min.
        assertEquals("1 min", DateUtils.getMin(10, 0, context));
    }
}
