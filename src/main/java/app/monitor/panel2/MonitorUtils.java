/*
 * Static helpers for a system-monitor app. They build and post its floating-mode, edge-panel and
 * stop notifications, and hold one shared broadcast receiver and one cached RemoteViews layout as
 * process-wide state. They pick the activity theme from a stored preference and turn raw readings
 * (byte counts, rates, clocks, currents, temperatures, GPU load, battery level) into unit-suffixed
 * text. formatBytes and formatDataRate build their format strings through buildSizeFormat and
 * buildSpeedFormat, and String.format then fills in the number and a unit character. Calendar
 * helpers return millisecond edges of days, weeks and monthly periods that start on a chosen day;
 * getStartOfPeriod and getEndOfPeriod pick a case of getPeriodBoundary from today's date.
 */
package app.monitor.panel2;

import app.info.CpuInfo;
import app.monitor.core.TouchableModeReceiver;
import app.monitor.settings.SettingsStore;

import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;
import calravia.monitoredge.panel.PanelService;
import calravia.monitoredge.view.CrashActivity;
import calravia.monitoredge.view.FloatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.stream.MalformedJsonException;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.CharacterIterator;
import java.text.DecimalFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MonitorUtils {

    /**
     * Built once by getRemoteViews and reused by every later caller. refreshRemoteViews rebinds
     * fresh data onto this same instance instead of replacing it. Being static, it lives as long
     * as the process.
     */
    public static RemoteViews cachedViews;
    /**
     * The single receiver that createFloatNotification registers on the application context; null
     * means nothing is registered. It is kept static so a later call can unregister the same
     * instance.
     */
    public static TouchableModeReceiver receiver;
    public static AlertDialog dialog;


    /**
     * Builds the ongoing floating-mode notification with two action buttons. The first is chosen
     * by the stored notification-action preference; the second toggles touch mode and is labelled
     * by the current touchable setting. As a side effect it makes sure the shared receiver is
     * registered for the broadcasts those buttons send; with cancelReceiver true any existing
     * registration is dropped and rebuilt first. Returns null on O and later when the notification
     * service is unavailable.
     */
    public static Notification createFloatNotification(Context context, boolean cancelReceiver) {

        final String CHANNEL_ID = "com.calravia.monitor.floating";

        long time = System.currentTimeMillis();
        Intent switchTouchableIntent = new Intent("action_switch_touchable");

        // An implicit broadcast with the touchable-toggle action, which the shared receiver
        // registered below listens for. FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // PendingIntent with the same request code and intent.
        PendingIntent switchTouchablePending = PendingIntent.getBroadcast(context, 9898, switchTouchableIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent barPending;
        String label;

        SettingsStore settingsStore = new SettingsStore(context);

        String action = (String)settingsStore.readPreference("key_notification_action");
        boolean isTouchable = (boolean)settingsStore.readPreference("key_touchable_mode");

        String unregisterReceiverAction = null;

        // The stored action picks the first button. The menu case opens an activity directly, so
        // it adds no action to the receiver filter. The two broadcast cases record their action in
        // unregisterReceiverAction so the receiver also listens for it. An unknown value gets the
        // close-all behaviour, because default shares that case.
        switch (action) {
            case "action_menu":

                Intent menuIntent = new Intent(context, FloatActivity.class);
                // CLEAR_TASK together with NEW_TASK starts FloatActivity in a fresh task,
                // discarding whatever the app's task held before.
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                barPending = PendingIntent.getActivity(context, 9898, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                label = context.getString(R.string.text_menu);

                break;
            case "action_settings":

                String settingsAction = "action_settings";

                Intent panelSettingsIntent = new Intent(settingsAction);

                barPending = PendingIntent.getBroadcast(context, 9898, panelSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                label = context.getString(R.string.text_settings);

                unregisterReceiverAction = settingsAction;

                break;
            default:
            case "action_close_all":

                String closeAllAction = "action_close_all";

                Intent closeAllIntent = new Intent(closeAllAction);

                barPending = PendingIntent.getBroadcast(context, 9898, closeAllIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                label = context.getString(R.string.text_close_all);

                unregisterReceiverAction = closeAllAction;

                break;
        }

        // Dropping the old registration lets the filter below be rebuilt with the current action.
        // Without cancelReceiver, an existing receiver keeps the filter it was first registered
        // with, even if the preference has changed since.
        if (cancelReceiver) {
            if (receiver != null) {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            }
        }

        if (receiver == null) {

            receiver = new TouchableModeReceiver();
            IntentFilter filter = new IntentFilter();

            filter.addAction("action_switch_touchable");
            filter.addAction("action_unregister_receiver");

            if (unregisterReceiverAction != null) {
                filter.addAction(unregisterReceiverAction);
            }

            // Registered on the application context so the registration outlives the caller's
            // context. Unregistering must use that same application context, as done above.
            context.getApplicationContext().registerReceiver(receiver, filter);

        }

        Notification notification = null;
        NotificationManager manager;
        NotificationCompat.Builder builder;
        String description;

        // From Android O a channel is required, and the group and channel are created on every
        // call; the platform treats an existing id as an update. Below O the builder gets a null
        // channel and default priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NAME = context.getString(R.string.notification_name);
            String GROUP_ID = "floating_01";
            String GROUP_NAME = context.getString(R.string.title_float_mode);

            manager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, NAME, NotificationManager.IMPORTANCE_LOW);

            // When the manager is missing, notification stays null and the method returns null.
            if (manager != null) {

                manager.createNotificationChannelGroup(new NotificationChannelGroup(GROUP_ID, GROUP_NAME));

                description = context.getString(R.string.notification_float_description);
                channel.setDescription(description);
                channel.setGroup(GROUP_ID);

                manager.createNotificationChannel(channel);

                builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                builder.setOngoing(true);
                builder.setOnlyAlertOnce(false);

                builder.setWhen(time);
                builder.setChannelId(channel.getId());
                builder.setSmallIcon(R.drawable.ic_monitor_notification_white);
                builder.setColor(context.getColor(R.color.colorRed));
                builder.setContentTitle(context.getString(R.string.title_float_mode));
                builder.setPriority(Notification.PRIORITY_LOW);

                builder.addAction(0, label, barPending);
                builder.addAction(0, context.getString(!isTouchable ? R.string.text_enable_touch : R.string.text_disable_touch), switchTouchablePending);

                notification = builder.build();
            }

        } else {

            builder = new NotificationCompat.Builder(context, null);

            builder.setOngoing(true);
            builder.setOnlyAlertOnce(false);

            builder.setWhen(time);
            builder.setSmallIcon(R.drawable.ic_monitor_notification_white);
            builder.setColor(context.getColor(R.color.colorRed));
            builder.setContentTitle(context.getString(R.string.title_float_mode));
            builder.setPriority(Notification.PRIORITY_DEFAULT);

            builder.addAction(0, label, barPending);
            builder.addAction(0, context.getString(!isTouchable ? R.string.text_enable_touch : R.string.text_disable_touch), switchTouchablePending);

            notification = builder.build();
        }

        if (notification != null) {
            // FLAG_NO_CLEAR keeps a clear-all from removing the notification, on top of
            // setOngoing.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    /**
     * Builds the ongoing edge-panel notification on its own channel and group, with a title and
     * text but no actions. Returns null on O and later when the notification service is
     * unavailable; otherwise the result has FLAG_NO_CLEAR set.
     */
    public static Notification createPanelNotification(Context context) {

        final String CHANNEL_ID = "com.calravia.monitor.panel";

        long time = System.currentTimeMillis();

        Notification notification = null;
        NotificationManager manager;
        NotificationCompat.Builder builder;
        String description;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NAME = context.getString(R.string.notification_name);
            String GROUP_ID = "panel_01";
            String GROUP_NAME = context.getString(R.string.title_category_panel);

            manager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, NAME, NotificationManager.IMPORTANCE_LOW);

            if (manager != null) {

                manager.createNotificationChannelGroup(new NotificationChannelGroup(GROUP_ID, GROUP_NAME));

                description = context.getString(R.string.notification_description);
                channel.setDescription(description);
                channel.setGroup(GROUP_ID);

                manager.createNotificationChannel(channel);

                builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                builder.setOngoing(true);

                builder.setWhen(time);
                builder.setChannelId(channel.getId());
                builder.setSmallIcon(R.drawable.ic_monitor_notification_white);
                builder.setColor(context.getColor(R.color.colorRed));
                builder.setContentTitle(context.getString(R.string.title_notification));
                builder.setPriority(Notification.PRIORITY_LOW);

                builder.setContentText(context.getString(R.string.content_notification));

                notification = builder.build();
            }

        } else {

            builder = new NotificationCompat.Builder(context, null);

            builder.setOngoing(true);

            builder.setWhen(time);
            builder.setSmallIcon(R.drawable.ic_monitor_notification_white);
            builder.setColor(context.getColor(R.color.colorRed));
            builder.setContentTitle(context.getString(R.string.title_notification));
            builder.setPriority(Notification.PRIORITY_DEFAULT);

            builder.setContentText(context.getString(R.string.content_notification));

            notification = builder.build();
        }

        if (notification != null) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    /**
     * Returns a major.minor number read through reflection from a build field. It returns 0.0 when
     * the context is null, when neither of the two system features is present, when the field is
     * absent or unreadable, or when the value minus the offset is negative.
     */
    public static double getSamsungPlatformVersion(Context context) {

        if (context == null ||

           (!context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile") &&
                    !context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite"))) {

            return 0.0;
        }

        try {

            Field field = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT");
            // The field is static, so null is passed as the instance.
            int semVer = field.getInt(null);

            semVer -= 90000;

            if (semVer < 0) {
                return 0.0;
            }

            // Worked example: a field value of 100500 becomes 10500 after the offset. 10500 /
            // 10000 = 1 is the major part and (10500 % 10000) / 100 = 5 the minor, so "1.5" is
            // parsed and 1.5 returned.
            String semMaj = String.valueOf(semVer / 10000);
            String semMin = String.valueOf((semVer % 10000) / 100);

            return Double.parseDouble(semMaj + "." + semMin);

        } catch (NoSuchFieldException | IllegalAccessException e) {

            return 0.0;
        }
    }


    /**
     * On first use, inflates the panel list layout and binds it through PanelViews. Every later
     * call returns that same cached instance without binding it again.
     */
    public static RemoteViews getRemoteViews(Context context) {

        if (cachedViews == null) {

            PanelViews panelViews = new PanelViews(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.list_monitor_layout);

            panelViews.bindViews(views);

            cachedViews = views;
        }

        return cachedViews;
    }

    /**
     * Reads the theme preference as a numeric string: 0 follows the system night mode, 1 is always
     * light, and any other number counts as dark. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static boolean isDarkTheme(Context context) {

        int theme = Integer.parseInt((String)new SettingsStore(context).readPreference("key_app_theme"));

        switch (theme) {
            case 0:

                return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            case 1:

                return false;
            default:

                return true;
        }
    }

    /**
     * Decodes a JSON array of strings, stored as a String preference, into a list. Any non-String
     * input, null included, returns a new empty ArrayList. A String input returns the fixed-size
     * list from Arrays.asList, backed by the decoded array. Malformed JSON surfaces as
     * JsonSyntaxException.
     */
    public static List<String> parseStringList(Object obj) {

        if (obj instanceof String) {

            String json = (String) obj;
            Gson gson = new Gson();
            Object values = null;

            if (json != null) {

                StringReader stringReader = new StringReader(json);
                JsonReader jsonReader = new JsonReader(stringReader);
                jsonReader.setLenient(false);

                boolean isEmpty = true;

                // Read leniently, then restore strict mode
                jsonReader.setLenient(true);

                try {

                    // peek throws EOFException only when the input holds nothing at all. Clearing
                    // isEmpty after it lets the EOFException handler tell an empty document, where
                    // values stays null, from one that ended partway, which is rethrown as
                    // JsonSyntaxException.
                    jsonReader.peek();
                    isEmpty = false;
                    // The adapter reads from the same reader, so the trailing-content check below
                    // continues on that reader from where the array ended.
                    values = gson.getAdapter(TypeToken.get(String[].class)).read(jsonReader);

                } catch (EOFException e) {

                    // An empty document gives no value
                    if (!isEmpty) {
                        throw new JsonSyntaxException(e);
                    }
                } catch (IllegalStateException e) {

                    throw new JsonSyntaxException(e);
                } catch (IOException e) {

                    throw new JsonSyntaxException(e);
                } catch (AssertionError e) {

                    // The cause is attached, so the original stack trace is kept.
                    AssertionError error = new AssertionError("AssertionError (GSON 2.8.6): " + e.getMessage());
                    error.initCause(e);
                    throw error;
                } finally {

                    // Runs on every path, so the reader is back in strict mode before the trailing
                    // check below.
                    jsonReader.setLenient(false);
                }

                if (values != null) {

                    try {

                        // After a successful read the next token must be END_DOCUMENT. Any further
                        // content, or unreadable input at that point, turns into an exception here
                        // or in the handlers below.
                        if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonIOException("JSON document was not fully consumed.");
                        }
                    } catch (MalformedJsonException e) {

                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {

                        throw new JsonIOException(e);
                    }
                }
            }

            // The cast keeps the decoded value typed as String[] for Arrays.asList.
            return Arrays.asList(String[].class.cast(values));
        }

        return new ArrayList<>();
    }

    /**
     * Serializes only the String elements of a List into a JSON array. Other element types and
     * nulls are skipped, and a non-List argument (null included) gives "[]". Example: a list
     * holding "a", 3, "b" gives ["a","b"].
     */
    public static String toJsonString(Object obj) {

        Gson gson = new Gson();
        ArrayList<String> tempList = new ArrayList<>();

        if (obj instanceof List) {

            for (Object o : (List<?>) obj) {
                if (o instanceof String) {
                    tempList.add((String) o);
                }
            }
        }

        return gson.toJson(new ArrayList<>(tempList));
    }

    /**
     * Chooses one of five styles from the theme preference. When isConfigChanged is true it also
     * recreates the activity, so the style applies to a freshly built UI; with setStyle false only
     * that recreate step can run. Mode 0 follows the system night flag and the power-save state, 1
     * forces the light style, 2 uses the dark pair, and 3 or any other value the AMOLED pair.
     */
    public static void applyTheme(Activity activity, boolean isConfigChanged, boolean setStyle) {

        if (setStyle) {

            SettingsStore settingsStore = new SettingsStore(activity);

            int theme = Integer.parseInt((String) settingsStore.readPreference("key_app_theme"));

            switch (theme) {
                case 0:

                    int uiModeMask = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                    PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);

                    // The mode 0 table has four outcomes. Day without power saving gives AppTheme,
                    // and day with power saving gives AppThemeAmoledLegacy. Night without power
                    // saving gives AppThemeDark, and night with power saving gives AppThemeAmoled.
                    if (uiModeMask != Configuration.UI_MODE_NIGHT_YES) {
                        if (powerManager.isPowerSaveMode()) {

                            activity.setTheme(R.style.AppThemeAmoledLegacy);
                        } else {

                            activity.setTheme(R.style.AppTheme);
                        }
                    } else {

                        if (!powerManager.isPowerSaveMode()) {

                            activity.setTheme(R.style.AppThemeDark);
                        } else {

                            activity.setTheme(R.style.AppThemeAmoled);
                        }
                    }

                    break;
                case 1:

                    activity.setTheme(R.style.AppTheme);

                    break;
                case 2:

                    // uiModeMask was declared in case 0. All switch cases share one scope, so it
                    // is only assigned here.
                    uiModeMask = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

                    if (uiModeMask == Configuration.UI_MODE_NIGHT_YES) {

                        activity.setTheme(R.style.AppThemeDark);
                    } else {

                        activity.setTheme(R.style.AppThemeDarkLegacy);
                    }

                    break;
                default:
                case 3:

                    uiModeMask = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

                    if (uiModeMask == Configuration.UI_MODE_NIGHT_YES) {

                        activity.setTheme(R.style.AppThemeAmoled);
                    } else {

                        activity.setTheme(R.style.AppThemeAmoledLegacy);
                    }

                    break;
            }
        }

        if (isConfigChanged) {

            // recreate builds a new instance of the activity, so the style set above applies to
            // the views it inflates.
            activity.recreate();
        }

    }

    /**
     * Formats a byte count with one unit character taken from six localized strings, kilo up to
     * exa, in SI steps of 1000 or binary steps of 1024. Values below one step are printed whole
     * with the bytes string. The unit strings are joined and walked one character per step, so
     * each is expected to be a single character.
     */
    public static String formatBytes(Context context, long size, boolean useSiUnits) {

        if (useSiUnits) {
            Locale locale = getLocale(context);
            String bytes = context.getString(R.string.bytes);
            String units = context.getString(R.string.kilobyte) + context.getString(R.string.megabyte) +
                    context.getString(R.string.gigabyte) + context.getString(R.string.terabyte) +
                    context.getString(R.string.petabyte) + context.getString(R.string.exabyte);

            // Example: 999 gives "999 " plus the bytes string, and -999 likewise keeps its sign.
            if (-1000 < size && size < 1000) {

                return appendUnit(size, bytes);
            }

            StringCharacterIterator iterator = new StringCharacterIterator(units);

            // Divides until the number shown, size / 1000.0, is below 999.95. At 999,950 the value
            // 999.95 would print as 1000.0 with one decimal, so it moves to the next unit instead.
            // Example: 1,234,567 passes once, leaving 1234 with the iterator on the second unit,
            // and 1.234 prints as "1.2".
            while (size <= -999_950 || size >= 999_950) {
                size /= 1000;
                iterator.next();
            }

            // The part before the decimal point, minus sign included, tells buildSizeFormat how
            // many decimals to use.
            String[] checkLength = String.valueOf(size / 1000.0).split("\\.");
            String format = buildSizeFormat(context, iterator, checkLength[0].length() > 3, checkLength[0].length());

            return String.format(locale, format, size / 1000.0, iterator.current());

        } else {
            Locale locale = getLocale(context);
            String bytes = context.getString(R.string.bytes);
            String units = context.getString(R.string.kilobyte) + context.getString(R.string.megabyte) +
                    context.getString(R.string.gigabyte) + context.getString(R.string.terabyte) +
                    context.getString(R.string.petabyte) + context.getString(R.string.exabyte);
            // Math.abs(Long.MIN_VALUE) is still negative, so that one value is mapped to
            // Long.MAX_VALUE to keep absSize non-negative.
            long absSize = size == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(size);

            if (absSize < 1024) {

                return appendUnit(size, bytes);
            }

            StringCharacterIterator iterator = new StringCharacterIterator(units);

            long cutSize = absSize;

            // Each pass shifts right by 10 bits (divides by 1024) and advances one unit, with at
            // most five passes for i = 40, 30, 20, 10 and 0. The limit is the constant shifted
            // right by i. The value is left one step larger than the number shown and is divided
            // by 1024.0 when formatting, so the iterator, which starts on kilo, already names the
            // printed unit.
            for (int i = 40; i >= 0 && absSize > 0xfffccccccccccccL >> i; i -= 10) {
                cutSize >>= 10;
                iterator.next();
            }

            // Restores the sign that abs dropped; signum is never 0 here because the magnitude is
            // at least 1024.
            cutSize *= Long.signum(size);

            String[] checkLength = String.valueOf(cutSize / 1024.0).split("\\.");
            String format = buildSizeFormat(context, iterator, checkLength[0].length() > 3, checkLength[0].length());

            return String.format(locale, format, cutSize / 1024.0, iterator.current());
        }
    }

    /**
     * Builds the CPU label column, one line per core index found in cpuInfo.cores, with no newline
     * after the highest listed index. Each label is the lower-cased CPU title plus the number when
     * tempMode is non-zero or temperature is off, otherwise the number alone; coreFormat switches
     * to 1-based numbers. Example: cores "0","1","3", coreCount 4, coreFormat true and temperature
     * off give label1, label2, label4 on three lines. Each call also appends coreCount empty
     * strings to cpuInfo.frequencyList.
     */
    public static StringBuilder buildCpuText(Context context, CpuInfo cpuInfo) {

        StringBuilder stringBuilder = new StringBuilder();

        String text_cl = context.getString(R.string.title_cpu).toLowerCase();

        for (int i = 0; i < cpuInfo.coreCount; ++i) {
            // Collections.max compares the entries numerically, so "10" ranks above "9". It throws
            // NoSuchElementException when cores is empty and coreCount is positive. The maximum is
            // recomputed on every pass.
            if (i == Integer.parseInt(Collections.max(cpuInfo.cores, Comparator.comparingInt(Integer::parseInt)))) {
                if (cpuInfo.cores.contains(String.valueOf(i))) {

                    if (cpuInfo.tempMode != 0 || !cpuInfo.tempEnabled) {

                        stringBuilder.append(text_cl);
                        stringBuilder.append(cpuInfo.coreFormat ? i + 1 : i);
                    } else {

                        stringBuilder.append(cpuInfo.coreFormat ? i + 1 : i);
                    }
                }

            } else {

                if (cpuInfo.cores.contains(String.valueOf(i))) {

                    if (cpuInfo.tempMode != 0 || !cpuInfo.tempEnabled) {

                        stringBuilder.append(text_cl);
                        stringBuilder.append(cpuInfo.coreFormat ? i + 1 : i);
                        stringBuilder.append("\n");

                    } else {

                        stringBuilder.append(cpuInfo.coreFormat ? i + 1 : i);
                        stringBuilder.append("\n");
                    }
                }
            }

            // Runs for every index, including ones absent from cores, so frequencyList grows by
            // exactly coreCount per call.
            cpuInfo.frequencyList.add("");
        }

        return stringBuilder;
    }

    /**
     * Builds a silent, dismissible notification on a minimum-importance channel that has no group.
     * Auto-cancel removes it when tapped, and unlike the other two builders it does not set
     * FLAG_NO_CLEAR. Returns null on O and later when the notification service is unavailable.
     */
    public static Notification createStopNotification(Context context) {

        final String CHANNEL_ID = "com.calravia.monitor.stop";

        long time = System.currentTimeMillis();

        Notification notification = null;
        NotificationManager manager;
        NotificationCompat.Builder builder;
        String description;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NAME = context.getString(R.string.notification_name);

            manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager == null) {

                return notification;
            }

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, NAME, NotificationManager.IMPORTANCE_MIN);

            description = context.getString(R.string.notification_stop_description);
            channel.setDescription(description);

            manager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(context, CHANNEL_ID);

            builder.setOngoing(false);
            builder.setAutoCancel(true);

            builder.setOnlyAlertOnce(true);

            builder.setWhen(time);
            builder.setSmallIcon(R.drawable.ic_monitor_notification_white);
            builder.setColor(context.getColor(R.color.colorRed));
            builder.setContentTitle(context.getString(R.string.title_notification_stop));
            builder.setPriority(Notification.PRIORITY_LOW);

            builder.setNotificationSilent();

            builder.setContentText(context.getString(R.string.content_notification_stop));

            notification = builder.build();

        } else {

            builder = new NotificationCompat.Builder(context, null);

            builder.setOngoing(false);
            builder.setAutoCancel(true);

            builder.setOnlyAlertOnce(true);

            builder.setWhen(time);
            builder.setSmallIcon(R.drawable.ic_monitor_notification_white);
            builder.setColor(context.getColor(R.color.colorRed));
            builder.setContentTitle(context.getString(R.string.title_notification_stop));
            builder.setPriority(Notification.PRIORITY_LOW);

            builder.setNotificationSilent();

            builder.setContentText(context.getString(R.string.content_notification_stop));

            notification = builder.build();
        }

        return notification;
    }


    /**
     * Values of 1000 or more are divided by 1000, shown with up to two decimals and paired with
     * the GHz unit string: 1843 gives "1.84" and 2000 gives "2". Smaller values, negatives
     * included, are printed as given with the MHz unit string.
     */
    public static String formatFrequency(Context context, long freq) {
        String freqText;
        String unity;

        if (freq >= 1000) {
            freqText = new DecimalFormat("#.##").format(freq / 1000.0f);
            unity = context.getString(R.string.text_ghz_unity);
        } else {
            freqText = String.valueOf(freq);
            unity = context.getString(R.string.text_mhz_unity);
        }

        return appendUnit(freqText, unity);
    }

    /**
     * True only when the usage-stats app op is MODE_ALLOWED for this app's uid and package.
     * MODE_DEFAULT, MODE_IGNORED or a missing AppOpsManager all give false.
     */
    public static boolean hasUsageStatsPermission(Context context) {

        AppOpsManager appOpsManager = (AppOpsManager)context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);

        int mode;

        if (appOpsManager != null) {

            // checkOpNoThrow was deprecated in Android Q, where unsafeCheckOpNoThrow replaced it,
            // so P and below keep the older call.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            } else {

                mode = appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            }

            return (mode == AppOpsManager.MODE_ALLOWED);
        }

        return false;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the length of the current month, for example 29 for February in a leap year. The day
     * is pinned to 1 before getActualMaximum reads the month's last day.
     */
    public static int getDaysInCurrentMonth() {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 59);

        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * month is the 0-based Calendar value in the current year, so 0 is January, and the lenient
     * calendar rolls 12 into January of the next year. Setting day 1 keeps a current date of the
     * 31st from pushing a shorter target month forward.
     */
    public static int getDaysInMonth(int month) {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 59);

        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * From API 24 the configuration holds a locale list whose first entry is the primary locale.
     * Older versions have only the single, deprecated locale field.
     */
    public static Locale getLocale(Context context) {

        int sdk = Build.VERSION.SDK_INT;
        Configuration config = context.getResources().getConfiguration();

        return sdk >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    /**
     * getActiveNotifications lists this app's notifications that are showing. The method returns
     * false as soon as one has the given id, and true when none matches, when the list is null, or
     * when the manager is unavailable. Only the id is compared, not the tag.
     */
    public static boolean isNotificationMissing(Context context, int NOTIFICATION_ID) {

        boolean isMissing = true;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {

            StatusBarNotification[] notifications = manager.getActiveNotifications();

            if (notifications != null) {

                for (StatusBarNotification notification : notifications) {

                    if (notification != null) {
                        if (notification.getId() == NOTIFICATION_ID) {

                            isMissing = false;
                            break;
                        }
                    }

                }
            }
        }

        return isMissing;
    }

    /**
     * Rebinds current data onto the cached views. When nothing is cached yet, getRemoteViews both
     * creates and binds them, so no second bind is needed.
     */
    public static void refreshRemoteViews(Context context) {

        if (cachedViews == null) {

            getRemoteViews(context);

        } else {

            PanelViews panelViews = new PanelViews(context);
            panelViews.bindViews(getRemoteViews(context));
        }
    }

    /**
     * Brings the edge panel up to date after a settings change, as ResourceCheckTask does: a
     * running PanelService is restarted, otherwise the row and panels are updated directly.
     */
    public static void refreshMonitoring(Context context) {

        CocktailMonitor monitor = new CocktailMonitor();

        if (monitor.isServiceRunning(context, PanelService.class.getName())) {
            monitor.startPanelService(context, CocktailMonitor.RESTART_MONITOR, true);
        } else {
            monitor.refreshListViews(context);
            monitor.updateWidget(context);
            monitor.notifyListChanged(context);
        }
    }

    /**
     * Launches CrashActivity in a new, cleared task with the exception text, its message (possibly
     * null) and the error code as extras. It then ends the process with status 1, so nothing after
     * this call runs.
     */
    public static void startCrashActivity(Context context, Exception exception, String code) {

        Intent intent = new Intent(context.getApplicationContext(), CrashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("exception", exception.toString());
        intent.putExtra("exception_message", exception.getMessage());
        intent.putExtra("error_code", code);
        context.getApplicationContext().startActivity(intent);

        System.exit(1);
    }

    /**
     * Returns midnight at the start of the current week, with the first day taken from the default
     * locale's getFirstDayOfWeek. Example: with Sunday as the first day, a Wednesday moves back to
     * that week's Sunday at 00:00:00.000.
     */
    public static long getStartOfWeek() {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.add(Calendar.WEEK_OF_YEAR, 0);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        return calendar.getTimeInMillis();
    }

    /**
     * Copies only the String elements of a Set into a new TreeSet, so the result is sorted in
     * natural order, has no duplicates and holds no nulls. A non-Set argument, null included,
     * gives an empty set.
     */
    public static Set<String> parseStringSet(Object object) {

        Set<String> stringSet = new TreeSet<>();

        if (object instanceof Set) {

            for (Object o : (Set<?>) object) {

                if (o instanceof String) {

                    stringSet.add((String) o);
                }
            }
        }

        return stringSet;
    }

    /**
     * Posts only when a notification with this id is already showing. It therefore updates an
     * existing notification and never brings back one that was removed.
     */
    public static void showNotification(Context context, Notification notification, int notUid) {

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null && !isNotificationMissing(context, notUid)) {

            manager.notify(notUid, notification);
        }
    }

    /**
     * Returns a millisecond timestamp for one edge of a monthly period that starts on day domPer.
     * Type 0 gives that day in the previous month at 00:00, and 1 the day before it in the current
     * month at 23:59:59.059. Type 2 gives that day in the current month at 00:00, and any other
     * value the day before it in the next month at 23:59:59.059. Cases 0 and default cap the day
     * at the month's length.
     */
    public static long getPeriodBoundary(int type, int domPer) {

        Calendar calendar = Calendar.getInstance();

        switch (type) {
            case 0: //Start of the period, in the previous month

                // Pinned to day 1 first, so a day past the month's end cannot roll the month on.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                // In January the month becomes -1, which the lenient calendar resolves to December
                // of the previous year.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                // Example: domPer 31 with a 30-day previous month gives the 30th.
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(calendar.getActualMaximum(Calendar.DAY_OF_MONTH), domPer));

                break;

            case 1: //End of the period, in the current month

                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                // domPer 1 gives day 0, which resolves to the last day of the previous month.
                calendar.set(Calendar.DAY_OF_MONTH, domPer - 1);

                break;

            case 2: //Start of the period, in the current month

                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, domPer);

                break;

            default: //End of the period, in the next month

                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                // Example: domPer 1 gives day 0 of the next month, which is the last day of the
                // current month. domPer 31 with a 30-day next month gives the 29th.
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(calendar.getActualMaximum(Calendar.DAY_OF_MONTH), domPer) - 1);

                break;
        }

        // Types 0 and 2 are period starts and get midnight; the two end types get 23:59:59 with 59
        // ms.
        calendar.set(Calendar.HOUR_OF_DAY, type == 0 ? 0 : type == 2 ? 0 : 23);
        calendar.set(Calendar.MINUTE, type == 0 ? 0 : type == 2 ? 0 : 59);
        calendar.set(Calendar.SECOND, type == 0 ? 0 : type == 2 ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, type == 0 ? 0 : type == 2 ? 0 : 59);

        return calendar.getTimeInMillis();
    }

    /**
     * Returns the end of the current period, after capping domPer at this month's length. While
     * today is before that day, the period ends on the day before it this month; otherwise it ends
     * on the day before it next month. Example: domPer 15 on the 10th ends on the 14th of this
     * month, and on the 20th it ends on the 14th of next month.
     */
    public static long getEndOfPeriod(int domPer) {

        Calendar calendar = Calendar.getInstance();
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int currentDay = Math.min(maxDay, domPer);

        return getPeriodBoundary(date < currentDay ? 1 : 3, currentDay);
    }

    /**
     * Returns the matching start, after the same cap. Before the capped day the period began on
     * that day last month; from that day on it began this month. Example: domPer 15 on the 10th
     * gives the 15th of last month at 00:00, and on the 15th or later the 15th of this month.
     */
    public static long getStartOfPeriod(int domPer) {

        Calendar calendar = Calendar.getInstance();
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int currentDay = Math.min(maxDay, domPer);

        return getPeriodBoundary(date < currentDay ? 0 : 2, currentDay);
    }

    /**
     * type 0 gives today at 00:00:00.000, and any other value gives today at 23:59:59.059.
     */
    public static long getDayBoundary(int type) {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, type == 0 ? 0 : 23);
        calendar.set(Calendar.MINUTE, type == 0 ? 0 : 59);
        calendar.set(Calendar.SECOND, type == 0 ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, type == 0 ? 0 : 59);

        return calendar.getTimeInMillis();
    }

    /**
     * dayOfMonth is taken in the current month, and the lenient calendar rolls 0 or days past the
     * end into the neighbouring month. type follows the same start/end rule as getDayBoundary.
     */
    public static long getDayOfMonthBoundary(int dayOfMonth, int type) {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, type == 0 ? 0 : 23);
        calendar.set(Calendar.MINUTE, type == 0 ? 0 : 59);
        calendar.set(Calendar.SECOND, type == 0 ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, type == 0 ? 0 : 59);

        return calendar.getTimeInMillis();
    }

    /**
     * month is the 0-based Calendar value in the current year; out-of-range months and days roll
     * over leniently. type 0 means the start of the day and any other value the end.
     */
    public static long getDateBoundary(int month, int dayOfMonth, int type) {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, type == 0 ? 0 : 23);
        calendar.set(Calendar.MINUTE, type == 0 ? 0 : 59);
        calendar.set(Calendar.SECOND, type == 0 ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, type == 0 ? 0 : 59);

        return calendar.getTimeInMillis();
    }

    /**
     * Returns the last day of the current week at 23:59:59.059. It jumps one week ahead, moves to
     * that week's first day, then steps back one day. Example: with Monday first, a Wednesday ends
     * on the following Sunday.
     */
    public static long getEndOfWeek() {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 59);

        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        return calendar.getTimeInMillis();
    }


    /**
     * With isMilliamp the value is divided by 1000 and shown with up to two decimals and "mA", so
     * 1500 gives "1.5 mA". Otherwise it is printed whole with "µA".
     */
    public static String formatCurrent(int current, boolean isMilliamp) {

        String curText;
        String unity;

        if (isMilliamp) {

            curText = new DecimalFormat("#.##").format(current / 1000.0f);
            unity = "mA";

        } else {

            curText = String.valueOf(current);
            unity = "\u00b5A";
        }

        return appendUnit(curText, unity);
    }


    /**
     * Parses the text, then integer-divides it by 1000 before formatFrequency; for example
     * "1843200" gives 1843. Non-numeric text, or a value outside int range, throws
     * NumberFormatException.
     */
    public static String formatFrequencyString(Context context, String freq) {

        int freqInt = Integer.parseInt(freq);

        return formatFrequency(context, freqInt / 1000);
    }

    /**
     * Builds newline-separated cluster labels with no trailing newline. A count of 2 gives Little
     * and Big, and 3 gives Little, Mid and Big, each after text_cl and a space; startOne is
     * ignored in these two cases. Any other count lists text_cl plus an index on each line,
     * 1-based when startOne; zero or a negative count gives an empty builder.
     */
    public static StringBuilder buildCoreLabels(Context context, int coreCount, boolean startOne) {

        StringBuilder stringBuilder = new StringBuilder();

        String text_cl = context.getString(R.string.text_cl);

        switch (coreCount) {
            case 2:

                String bigLittle = "Little";

                stringBuilder.append(appendUnit(text_cl, bigLittle));
                stringBuilder.append("\n");

                bigLittle = "Big";

                stringBuilder.append(appendUnit(text_cl, bigLittle));
                break;
            case 3:

                bigLittle = "Little";

                stringBuilder.append(appendUnit(text_cl, bigLittle));
                stringBuilder.append("\n");

                bigLittle = "Mid";

                stringBuilder.append(appendUnit(text_cl, bigLittle));
                stringBuilder.append("\n");

                bigLittle = "Big";

                stringBuilder.append(appendUnit(text_cl, bigLittle));
                break;
            default:

                for (int i = 0; i < coreCount; ++i) {

                    if (i != coreCount - 1) {

                        stringBuilder.append(text_cl);
                        stringBuilder.append(startOne ? i + 1 : i);
                        stringBuilder.append("\n");

                    } else {

                        stringBuilder.append(text_cl);
                        stringBuilder.append(startOne ? i + 1 : i);
                    }
                }

                break;
        }

        return stringBuilder;
    }

    /**
     * Joins the elements with no separator. toString gives "[a, b]", then the brackets and every
     * ", " are removed, leaving "ab". Brackets or ", " inside an element are removed as well.
     */
    public static String joinList(List<String> inputList) {

        return inputList.toString().replaceAll("[\\[\\]]", "").replaceAll(", ", "");
    }

    /**
     * Maps a reading into 0..100: the sign is dropped, a value of four or more digits keeps only
     * its first three digits, and the result is capped at 100. Examples: -57 gives 57, 250 gives
     * 100, and 1234 gives 123 and then 100.
     */
    public static int clampPercent(int batLevel) {

        int absLevel = Math.abs(batLevel);

        String levelString = String.valueOf(absLevel);
        int levelSize = levelString.length();

        if (levelSize >= 4 && absLevel > 100) {
            levelString = levelString.substring(0, 3);
        }

        return Math.min(Integer.parseInt(levelString), 100);
    }

    /**
     * Builds the format template for formatBytes, such as "%.1f %c" followed by the bytes string,
     * where %c later receives the unit character. isFourthDigit selects no decimals. The gigabyte
     * unit gets two decimals when the whole part has at most two characters and one otherwise, and
     * every other unit gets one. length counts a minus sign too, so -12.5 in the gigabyte unit
     * gets one decimal.
     */
    public static String buildSizeFormat(Context context, CharacterIterator iterator, boolean isFourthDigit, int length) {

        String finalFormat;

        String bytes = context.getString(R.string.bytes);

        String gigabyte = context.getString(R.string.gigabyte);
        String formatFirst;

        if (isFourthDigit) { //Acima de 999 unidades

            formatFirst = "%.0f";
            finalFormat = "%c" + bytes;

        } else if (gigabyte.equals(String.valueOf(iterator.current()))) { //É GB?

            if (length <= 2) {

                formatFirst = "%.2f";
                finalFormat = "%c" + bytes;

            } else {

                formatFirst = "%.1f";
                finalFormat = "%c" + bytes;
            }

        } else {

            formatFirst = "%.1f";
            finalFormat = "%c" + bytes;
        }

        return appendUnit(formatFirst, finalFormat);
    }

    /**
     * Builds the template for formatDataRate. The per-second suffix is the bits or the bytes
     * string, chosen by isBits. The kilo unit is shown without decimals and larger units with one,
     * as in "%.0f %c" followed by the suffix.
     */
    public static String buildSpeedFormat(Context context, CharacterIterator iterator, boolean isBits) {

        String finalFormat;

        String bitsPerSecond = context.getString(R.string.bits_per_second);
        String bytesPerSecond = context.getString(R.string.bytes_per_second);
        String kb = context.getString(R.string.kilobyte);
        String formatFirst;

        finalFormat = "%c" + (isBits ? bitsPerSecond : bytesPerSecond);

        if (kb.equals(String.valueOf(iterator.current()))) {
            formatFirst = "%.0f";
        } else {
            formatFirst = "%.1f";
        }

        return appendUnit(formatFirst, finalFormat);
    }

    /**
     * Normalises a clock reading by its character count before formatFrequency. Up to 4 characters
     * are used as they are, 6 or 7 are divided by 1000, and 9 or 10 by 1,000,000. Counts of 5, 8,
     * or 11 and more keep only the first three characters. Examples: "1843200" and "1843200000"
     * both give 1843, and "15000" gives 150. A minus sign counts toward the length.
     */
    public static String formatClockString(Context context, String sizeString) {

        long parsedSize;
        long size;
        final long clockMhz;

        int sizeLength = sizeString.length();

        if (sizeLength < 5) {
            size = Long.parseLong(sizeString);
        } else {

            switch (sizeLength) {

                case 6:
                case 7:

                    size = Long.parseLong(sizeString);
                    clockMhz = size / 1000;

                    return formatFrequency(context, clockMhz);
                case 9:
                case 10:

                    size = Long.parseLong(sizeString);
                    clockMhz = size / 1000000;

                    return formatFrequency(context, clockMhz);
                case 5:

                default:
                    parsedSize = Long.parseLong(sizeString.substring(0, 3));
                    size = parsedSize;

                    break;
            }
        }

        return formatFrequency(context, size);
    }

    /**
     * For keys containing "gpubusy" the value holds two counts, and the percentage is workload /
     * total × 100 truncated to an int: " 250 1000" gives "25 %". A value without two numbers gives
     * "0 %". Other keys get " %" appended unless the value already contains a percent sign, in
     * which case it is returned unchanged.
     */
    public static String formatGpuUsage(String keyString, String gpuUsage) {

        if (keyString.contains("gpubusy")) {

            Pattern pattern = Pattern.compile("\\s*(\\d+)\\s+(\\d+)");
            Matcher matcher = pattern.matcher(gpuUsage);
            String workload;
            String total;

            if (matcher.find()) {

                workload = matcher.group(1);
                total = matcher.group(2);

                if (workload != null && total != null) {

                    // The division is done in double, so a total of 0 gives Infinity or NaN. The
                    // int cast turns these into Integer.MAX_VALUE or 0 instead of throwing.
                    return appendUnit(String.valueOf((int) (((double) Integer.parseInt(workload) / Integer.parseInt(total)) * 100.0)), "%");
                }

                return appendUnit("0", "%");

            } else {

                return appendUnit("0", "%");
            }

        } else if (!gpuUsage.contains("%")) {

            return appendUnit(gpuUsage, "%");
        }

        return gpuUsage;
    }

    /**
     * Formats a transfer rate like formatBytes but with the per-second templates from
     * buildSpeedFormat; isBits first multiplies the count by 8. SI examples: 1,500,000 is divided
     * once to 1500 and prints as 1.5 with the second unit. 15,000 skips the loop and prints as 15
     * with the kilo unit and no decimals.
     */
    public static String formatDataRate(Context context, long bytes, boolean si, boolean isBits) {

        if (isBits) {
            bytes *= 8;
        }

        Locale locale = getLocale(context);
        String units = context.getString(R.string.kilobyte) + context.getString(R.string.megabyte) +
                context.getString(R.string.gigabyte) + context.getString(R.string.terabyte) +
                context.getString(R.string.petabyte) + context.getString(R.string.exabyte);
        StringCharacterIterator iterator = new StringCharacterIterator(units);

        if (si) {

            if (-1000 < bytes && bytes < 1000) {

                return appendUnit(bytes, isBits ? context.getString(R.string.bits_per_second) : context.getString(R.string.bytes_per_second));
            }

            while (bytes <= -999_950 || bytes >= 999_950) {
                bytes /= 1000;
                iterator.next();
            }

            String format = buildSpeedFormat(context, iterator, isBits);

            return String.format(locale, format, bytes / 1000.0, iterator.current());

        } else {

            long absBytes = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);

            if (absBytes < 1024) {

                return appendUnit(bytes, isBits ? context.getString(R.string.bits_per_second) : context.getString(R.string.bytes_per_second));
            }

            long cutSize = absBytes;

            for (int i = 40; i >= 0 && absBytes > 0xfffccccccccccccL >> i; i -= 10) {
                cutSize >>= 10;
                iterator.next();
            }

            cutSize *= Long.signum(bytes);

            String format = buildSpeedFormat(context, iterator, isBits);

            return String.format(locale, format, cutSize / 1024.0, iterator.current());
        }
    }


    public static String appendLine(Object base, String add) {
        return base.toString().concat("\n").concat(add);
    }

    /**
     * Joins with a single space. It builds both display strings and format templates such as "%.1f
     * %c…", and base must be non-null.
     */
    public static String appendUnit(Object base, String add) {
        return base.toString().concat(" ").concat(add);
    }


    /**
     * Builds the temperature label column with no trailing newline. A count of 2 lists Big then
     * Little, and 3 lists Big, Mid, Little, each after text_t; this is the reverse order of
     * buildCoreLabels. Other counts give text_t, a space, text_cl and an index on each line,
     * 1-based when isCentigrade is true.
     */
    public static StringBuilder buildTemperatureLabels(Context context, int coreCount, boolean isCentigrade) {

        StringBuilder stringBuilder = new StringBuilder();

        String text_t = context.getString(R.string.text_t);
        String text_cl = context.getString(R.string.text_cl);

        switch (coreCount) {

            case 2:

                String bigLittle = "Big";

                stringBuilder.append(appendUnit(text_t, bigLittle));
                stringBuilder.append("\n");

                bigLittle = "Little";

                stringBuilder.append(appendUnit(text_t, bigLittle));
                break;
            case 3:

                bigLittle = "Big";

                stringBuilder.append(appendUnit(text_t, bigLittle));
                stringBuilder.append("\n");

                bigLittle = "Mid";

                stringBuilder.append(appendUnit(text_t, bigLittle));
                stringBuilder.append("\n");

                bigLittle = "Little";

                stringBuilder.append(appendUnit(text_t, bigLittle));
                break;
            default:

                for (int i = 0; i < coreCount; ++i) {

                    if (i != coreCount - 1) {

                        stringBuilder.append(appendUnit(text_t, text_cl));
                        stringBuilder.append(isCentigrade ? i + 1 : i);
                        stringBuilder.append("\n");

                    } else {

                        stringBuilder.append(appendUnit(text_t, text_cl));
                        stringBuilder.append(isCentigrade ? i + 1 : i);
                    }
                }

                break;
        }

        return stringBuilder;
    }

    /**
     * Scales the raw reading by its type: an Integer is divided by 10, and any other object,
     * parsed from its toString, by 1000. Examples: Integer 456 gives "45.6 °C", and String "45600"
     * gives 45.6, or 45.6 × 1.8 + 32 = 114.08, shown as "114.1 °F". At most one decimal is kept,
     * so 45.0 prints as "45".
     */
    public static String formatTemperature(Object temperature, boolean isFahrenheit) {

        double temp = Double.parseDouble(temperature.toString()) / (temperature instanceof Integer ? 10.0f : 1000.0f);

        String tempText;
        String unity;

        DecimalFormat decimalFormat = new DecimalFormat("#.#");

        if (isFahrenheit) {

            tempText = decimalFormat.format(temp * 1.8 + 32.0);

            unity = "°F";

        } else {

            unity = "°C";
            tempText = decimalFormat.format(temp);
        }

        return appendUnit(tempText, unity);
    }

    /**
     * Values above 1000 are divided by 1000 and shown with up to three decimals, so 1234 gives
     * "1.234". Values of 1000 and below are printed whole, so 1000 stays "1000".
     */
    public static String formatMilli(int tempData) {

        DecimalFormat df = new DecimalFormat("#.###");

        if (tempData > 1000) {
            return df.format(tempData / 1000.0f);
        } else {
            return df.format(tempData);
        }

    }


}
