/* Working replacement for the nl.bravobit FFmpeg library, which no registry here serves: the
 * members that the app calls. It runs the machine's own ffmpeg binary (Debian's package). */
package nl.bravobit.ffmpeg;

import android.content.Context;

import java.io.File;

public class FFmpeg {
    static final String BINARY = "ffmpeg";
    private static final FFmpeg instance = new FFmpeg();

    /**
     * In this stub the context is ignored; the library keeps it to find its binary in the app's
     * files.
     */
    public static FFmpeg getInstance(Context context) {
        return instance;
    }

    /** Whether an executable ffmpeg is on the PATH. */
    public boolean isSupported() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, BINARY).canExecute()) {
                return true;
            }
        }
        return false;
    }

    /** Runs ffmpeg with these arguments on a background thread. */
    public FFtask execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        FFtask task = new FFtask(cmd, handler);
        task.start();
        return task;
    }
}
