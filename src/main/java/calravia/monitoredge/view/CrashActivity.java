/*
 * Shows a crash report screen. It appends device and firmware details from Build, a saved UI
 * version, and the exception message, class and error code from the intent extras into one text
 * view. With no extras, it shows a fixed error text instead. In both cases the OK button gets a
 * CrashCloseListener bound to this activity.
 */
package calravia.monitoredge.view;

import app.dialog.CrashCloseListener;
import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;

import calravia.monitoredge.R;

import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CrashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated below use it.
        MonitorUtils.applyTheme(this, false, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_activity);

        Button button = findViewById(R.id.button_ok);
        TextView textView = findViewById(R.id.error_message);

        Bundle extras;
        if (getIntent() != null && (extras = getIntent().getExtras()) != null){
            String exception = extras.getString("exception");
            String message = extras.getString("exception_message");
            String errorCode = extras.getString("error_code");

            SettingsStore settingsStore = new SettingsStore(this);
            // The preference holds the raw bits of a double stored as a long, and must be a Long
            // for the cast. A stored 0 decodes to 0.0 and is printed as UNK below.
            double value = Double.longBitsToDouble((long) settingsStore.readPreference("key_one_ui_version"));

            StringBuilder deviceInfo = new StringBuilder("*** DEVICE INFORMATION ***").append("\n")
                    .append("Brand: ");
            deviceInfo.append(Build.BRAND).append("\n").append("Device: ");
            deviceInfo.append(Build.DEVICE).append("\n").append("Model: ");
            deviceInfo.append(Build.MODEL).append("\n").append("Manufacturer: ");
            deviceInfo.append(Build.MANUFACTURER).append("\n").append("Product: ");
            deviceInfo.append(Build.PRODUCT).append("\n").append("Hardware: ");
            deviceInfo.append(Build.HARDWARE).append("\n").append("Board: ");
            deviceInfo.append(Build.BOARD).append("\n")
                     .append("*** FIRMWARE ***").append("\n")
                     .append("Android: ");
            deviceInfo.append(Build.VERSION.RELEASE).append("\n").append("Incremental: ");
            deviceInfo.append(Build.VERSION.INCREMENTAL).append("\n").append("One UI Version: ");
            deviceInfo.append((value == 0) ? "UNK" : value)
                     .append("\n").append("\n").append("App Version: ").append("1.9.8").append("\n");

            textView.append(deviceInfo.toString());
            
            // Append crash report
            textView.append("\n");
            textView.append("Message: ");
            // Each missing extra is shown as UNK instead of the text null.
            textView.append(message == null ? "UNK" : message);
            textView.append("\n");

            textView.append("Exception: ");
            textView.append(exception == null ? "UNK" : exception);
            textView.append("\n");

            textView.append("Error Code: ");
            textView.append(errorCode == null ? "UNK" : errorCode);
            textView.append("\n");
        }
        else {
            // Reached when the activity was started without an intent or without extras.
            textView.setText("Error on get message");
        }

        button.setOnClickListener(new CrashCloseListener(this));
    }
}
