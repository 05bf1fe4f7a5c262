/*
 * Collects the running Android app processes by walking /proc and building an AndroidAppProcess
 * for each process id found there. Two logging helpers write debug output under a fixed tag, but
 * only while debugEnabled is true.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

public class ProcessUtils {

    /**
     * Gates both log helpers; as a static boolean it starts false.
     */
    private static boolean debugEnabled;

    /**
     * Adds one AndroidAppProcess per numeric directory under /proc. Non-numeric names and
     * NotAndroidAppProcessException entries are skipped; a read error is logged and only that pid
     * is skipped.
     */
    public static List<AndroidAppProcess> listProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] files = (new File("/proc")).listFiles();

        for(File file : files) {
            if(file.isDirectory()) {
                int pid;
                try {
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    continue;
                }

                try {
                    processes.add(new AndroidAppProcess(pid));
                } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
                    // skip this entry
                } catch (IOException e) {
                    logError(e, "Error reading from /proc/%d.", pid);
                }
            }
        }

        return processes;
    }

    public static void log(String msg, Object... args) {
        if(debugEnabled) {
            // String.format runs only when arguments are given, so a message containing % with no
            // arguments is logged as written; logError(e, "Error reading from /proc/%d.", 1234)
            // logs "Error reading from /proc/1234.".
            Log.d("AndroidProcesses", args.length != 0?String.format(msg, args):msg);
        }

    }

    public static void logError(Throwable e, String msg, Object... args) {
        if(debugEnabled) {
            Log.d("AndroidProcesses", args.length != 0?String.format(msg, args):msg, e);
        }

    }
}
