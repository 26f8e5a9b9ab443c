/*
 * Robolectric tests of the static helpers in MonitorUtils: size and rate formatting, unit
 * formatting, Gson list conversion, date and billing-period boundaries, and crash handling.
 * cycleBoundary computes the expected period boundary independently with java.time. local turns
 * epoch millis into a LocalDateTime through Calendar, so it follows whatever default zone is set
 * at the time. The boundary test walks the default zone across 49 whole-day offsets and restores
 * it afterwards. The crash test replaces the SecurityManager so that System.exit throws instead of
 * ending the JVM.
 */
package app.monitor.panel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import calravia.monitoredge.R;
import calravia.monitoredge.view.CrashActivity;

import com.google.gson.JsonSyntaxException;

import java.security.Permission;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sizesAndRatesScaleByTheirBaseAndPickTheirDecimals() {
        // true divides by 1000 and false by 1024: 1500 and 1536 both give 1.5 KB, values under one
        // unit keep no decimals, GB shows two decimals, and negative sizes keep their sign.
        assertEquals("999 B", MonitorUtils.formatBytes(app, 999, true));
        assertEquals("1.5 KB", MonitorUtils.formatBytes(app, 1500, true));
        assertEquals("1.5 MB", MonitorUtils.formatBytes(app, 1_500_000, true));
        assertEquals("1.5 KB", MonitorUtils.formatBytes(app, 1536, false));
        assertEquals("3.00 GB", MonitorUtils.formatBytes(app, 3L << 30, false));
        assertEquals("-2.0 KB", MonitorUtils.formatBytes(app, -2048, false));
        assertEquals("999 B/s", MonitorUtils.formatDataRate(app, 999, true, false));
        // In bit mode 1250 bytes/s times 8 gives 10,000 bits/s, shown as 10 Kbps.
        assertEquals("10 Kbps", MonitorUtils.formatDataRate(app, 1250, true, true));
        assertEquals("1.5 MB/s", MonitorUtils.formatDataRate(app, 1_500_000, true, false));
        assertEquals("2.0 MB/s", MonitorUtils.formatDataRate(app, 2L << 20, false, false));
    }

    @Test
    public void frequenciesTemperaturesAndCurrentCarryTheirUnits() {
        // formatFrequency takes MHz; formatFrequencyString takes kHz text (1850000 gives 1.85
        // GHz); formatClockString takes Hz text.
        assertEquals("800 MHz", MonitorUtils.formatFrequency(app, 800));
        assertEquals("1.85 GHz", MonitorUtils.formatFrequencyString(app, "1850000"));
        assertEquals("585 MHz", MonitorUtils.formatClockString(app, "585000000"));
        // An int is read as tenths of a degree and a string as millidegrees; 38.5 × 9/5 + 32 gives
        // 101.3 °F.
        assertEquals("38.5 °C", MonitorUtils.formatTemperature(385, false));
        assertEquals("101.3 °F", MonitorUtils.formatTemperature("38500", true));
        // The input is in µA: with true, 1500 becomes 1.5 mA, and with false it stays in µA, sign
        // kept.
        assertEquals("1.5 mA", MonitorUtils.formatCurrent(1500, true));
        assertEquals("-250 \u00b5A", MonitorUtils.formatCurrent(-250, false));
        assertEquals("25 %", MonitorUtils.formatGpuUsage("/sys/class/kgsl/kgsl-3d0/gpubusy", "250 1000"));
    }

    @Test
    public void jsonListsGoThroughGson() {
        // Serialising keeps the 7, but parsing returns only strings, so it is dropped and
        // "/mnt/sd=1" comes back whole.
        String json = MonitorUtils.toJsonString(Arrays.asList("/storage/emulated/0", 7, "/mnt/sd=1"));
        assertEquals(Arrays.asList("/storage/emulated/0", "/mnt/sd=1"), MonitorUtils.parseStringList(json));
        assertEquals(Arrays.asList(), MonitorUtils.parseStringList(null));
        // Trailing data after the array and a JSON object both throw JsonSyntaxException instead
        // of being ignored.
        assertThrows(JsonSyntaxException.class, () -> MonitorUtils.parseStringList("[\"a\"] [\"b\"]"));
        assertThrows(JsonSyntaxException.class, () -> MonitorUtils.parseStringList("{\"a\": 1}"));
    }

    /** The expected boundary, worked out with java.time for the local date {@code today}. */
    private static LocalDateTime cycleBoundary(LocalDate today, int type, int cycleDay) {
        // Type 0 is the start of cycleDay in the previous month, clamped to that month's length.
        // Type 1 is the end of the day before cycleDay in this month, so cycleDay 1 gives the last
        // day of the previous month. Type 2 is the start of cycleDay in this month. Other types
        // give the end of the day before cycleDay in the next month, clamped. For example,
        // cycleDay 31 before a 28-day February gives Feb 1 + 26 days, which is Feb 27. Ends of
        // days carry 59 ms, as the helpers produce them.
        YearMonth month = YearMonth.from(today);
        switch (type) {
            case 0:
                return month.minusMonths(1).atDay(Math.min(month.minusMonths(1).lengthOfMonth(), cycleDay)).atStartOfDay();
            case 1:
                return month.atDay(1).plusDays(cycleDay - 2).atTime(23, 59, 59, 59_000_000);
            case 2:
                return month.atDay(cycleDay).atStartOfDay();
            default:
                YearMonth next = month.plusMonths(1);
                return next.atDay(1).plusDays(Math.min(next.lengthOfMonth(), cycleDay) - 2).atTime(23, 59, 59, 59_000_000);
        }
    }

    /**
     * Calendar.getInstance reads the default zone at call time, so results follow the shifted
     * zone.
     */
    private static LocalDateTime local(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return LocalDateTime.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND) * 1_000_000);
    }

    @Test
    public void periodsHoldTodayAndTheCycleFollowsTheMonthLengths() {
        // The default zone is process-wide, so it is restored in finally to keep later tests
        // unaffected.
        TimeZone original = TimeZone.getDefault();
        try {
            // A zone whole days ahead or behind moves "today" through about seven weeks of dates.
            for (int shift = -24; shift <= 24; shift++) {
                // Each step shifts the raw offset by one whole day in milliseconds, from −24 to
                // +24 days.
                TimeZone.setDefault(new SimpleTimeZone(shift * 86_400_000, "shifted"));
                long now = System.currentTimeMillis();
                LocalDate today = local(now).toLocalDate();
                assertEquals(today.atStartOfDay(), local(MonitorUtils.getDayBoundary(0)));
                assertEquals(today.atTime(23, 59, 59, 59_000_000), local(MonitorUtils.getDayBoundary(1)));
                long weekStart = MonitorUtils.getStartOfWeek();
                long weekEnd = MonitorUtils.getEndOfWeek();
                // The week must contain now and end six days after its start at 23:59:59.059.
                assertTrue(today + " week", weekStart <= now && now <= weekEnd);
                assertEquals(local(weekStart).plusDays(6).withHour(23).withMinute(59).withSecond(59).withNano(59_000_000),
                        local(weekEnd));
                // The second argument picks the boundary: 0 is the start of that day and 1 its
                // end.
                assertEquals(today.withDayOfMonth(1).atStartOfDay(), local(MonitorUtils.getDayOfMonthBoundary(1, 0)));
                assertEquals(YearMonth.from(today).atEndOfMonth().atTime(23, 59, 59, 59_000_000),
                        local(MonitorUtils.getDayOfMonthBoundary(MonitorUtils.getDaysInCurrentMonth(), 1)));
                for (int cycleDay = 1; cycleDay <= 31; cycleDay++) {
                    for (int type = 0; type <= 3; type++) {
                        // Type 2 is skipped for days this month lacks, because atDay in
                        // cycleBoundary would throw.
                        if (type == 2 && cycleDay > today.lengthOfMonth()) continue;
                        assertEquals(today + " type " + type + " day " + cycleDay, cycleBoundary(today, type, cycleDay),
                                local(MonitorUtils.getPeriodBoundary(type, cycleDay)));
                    }
                    long start = MonitorUtils.getStartOfPeriod(cycleDay);
                    long end = MonitorUtils.getEndOfPeriod(cycleDay);
                    // For every cycle day the period from getStartOfPeriod to getEndOfPeriod must
                    // contain now.
                    assertTrue(today + " cycle " + cycleDay, start <= now && now <= end);
                }
            }
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void aCrashOpensTheCrashScreenWithTheErrorAndEndsTheProcess() {
        SecurityManager original = System.getSecurityManager();
        // Every permission is allowed except exit, which throws with the status so the test can
        // read the exit code.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SecurityException exit = assertThrows(SecurityException.class, () ->
                    MonitorUtils.startCrashActivity(app, new IllegalStateException("boom"), "CODE_SMS"));
            assertEquals("exit 1", exit.getMessage());
        } finally {
            // Restored in finally before the assertions on the started activity.
            System.setSecurityManager(original);
        }
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not an activity.
        assertTrue((crash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.error_message)).getText().toString();
        // The crash screen joins the message, the exception's toString and the error code on
        // separate lines.
        assertTrue(shown, shown.contains("Message: boom\nException: java.lang.IllegalStateException: boom\nError Code: CODE_SMS"));
    }
}
