/*
 * Static helpers that read device facts from the file system: the external app directories, the
 * Buffers and Cached sizes from /proc/meminfo, and the first line of a given file, either as read
 * or fitted to five characters. I/O failures are reported through the return value, null or -1,
 * instead of being thrown.
 */
package app.monitor.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {
    public static final String[] SOC_ID_PATHS =new String[]{
            "/sys/devices/soc0/soc_id", "/sys/devices/system/soc/soc0/id"};

    /**
     * Returns the app's external files directories, or null if the lookup throws.
     */
    public static File[] getExternalDirs(Context context) {
        try {
            return context.getExternalFilesDirs(null);
        } catch (Exception exception) {
            return null;
        }
    }

        /**
         * Returns {Buffers, Cached} in bytes. An entry stays -1 when its line is missing, and both
         * become -1 on an I/O error. The kB figures are multiplied by 1000 or 1024 as decimalUnits
         * selects, so "Cached: 2048 kB" gives 2097152 with binary units.
         */
        public static long[] readMemInfo(boolean decimalUnits) {
            long invalid = -1L;
            // Captures a name made only of letters and the first run of digits after its colon.
            Pattern pattern = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");
            long[] values = new long[2];
            values[0] = invalid;
            values[1] = invalid;
            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile("/proc/meminfo", "r");
                while (true) {
                    String str = randomAccessFile.readLine();
                    if (str != null) {
                        Matcher matcher = pattern.matcher(str);
                        if (matcher.find()) {
                            str = matcher.group(1);
                            String amount = matcher.group(2);
                            if (str == null || amount == null)
                                continue;
                            // The whole name must match, so lines such as SwapCached do not
                            // overwrite the Cached value.
                            if (str.equalsIgnoreCase("Buffers")) {
                                values[0] = Long.parseLong(amount);
                                values[0] = values[0] * (decimalUnits ? 1000L : 1024L);
                            }
                            if (str.equalsIgnoreCase("Cached")) {
                                values[1] = Long.parseLong(amount);
                                values[1] = values[1] * (decimalUnits ? 1000L : 1024L);
                            }
                            continue;
                        }
                        continue;
                    }
                    break;
                }
                randomAccessFile.close();
            } catch (IOException e) {
                values[0] = -1L;
                values[1] = -1L;
            }
            return values;
    }


    public static String readFirstLine(String path) {
        if (path != null)
            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile(path, "r");
                // String.valueOf turns the null that readLine returns for an empty file into the
                // text "null".
                String line = String.valueOf(randomAccessFile.readLine());
                randomAccessFile.close();
                return line;
            } catch (IOException e) {
            }
        return null;
    }

    // pads the first line with zeros to five characters or cuts it to five
    public static String readPaddedLine(String path) {
        if (path != null)
            try {
                String str;
                RandomAccessFile randomAccessFile = new RandomAccessFile(path, "r");
                String line = String.valueOf(randomAccessFile.readLine());
                randomAccessFile.close();
                // For example, "123" gives "12300" and "1234567" gives "12345"; the zeros go at
                // the end.
                switch (line.length()) {
                    default:
                        return line.substring(0, 5);
                    case 4:
                        str = "0";
                        break;
                    case 3:
                        str = "00";
                        break;
                    case 2:
                        str = "000";
                        break;
                    case 1:
                        str = "0000";
                        break;
                    case 0:
                        str = "00000";
                        break;
                }
                return line + str;

            } catch (IOException e) {
            }
        return null;
    }
}
