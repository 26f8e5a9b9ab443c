/*
 * Starts CrashActivity with the same extras that MonitorUtils.startCrashActivity attaches, then
 * checks that the report shows the device model, the message, the exception text and the error
 * code line by line, and that the OK button finishes the activity.
 */
package calravia.monitoredge.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import calravia.monitoredge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {
    @Test
    public void showsTheDeviceReportAndTheCrashAndOkCloses() {
        // The extras MonitorUtils.startCrashActivity puts on its intent.
        Exception crash = new IllegalStateException("window lost");
        // Throwable.toString gives "java.lang.IllegalStateException: window lost", which is the
        // exact Exception line checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashActivity.class)
                .putExtra("exception", crash.toString())
                .putExtra("exception_message", crash.getMessage())
                .putExtra("error_code", "CODE_WC");
        // setup runs create, start and resume, so the report text is filled in before it is read.
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();

        String text = ((TextView) activity.findViewById(R.id.error_message)).getText().toString();
        assertTrue(text, text.contains("Model: " + Build.MODEL + "\n"));
        assertTrue(text, text.contains("Message: window lost\n"));
        assertTrue(text, text.contains("Exception: java.lang.IllegalStateException: window lost\n"));
        assertTrue(text, text.contains("Error Code: CODE_WC\n"));

        activity.findViewById(R.id.button_ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
