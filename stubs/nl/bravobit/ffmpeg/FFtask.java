/* Working replacement for the nl.bravobit FFmpeg library, which no registry here serves: the
 * members that the app calls. It runs the machine's own ffmpeg binary (Debian's package). */
package nl.bravobit.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One ffmpeg run: reports to its handler on the main looper. */
public class FFtask extends Thread {
    private final String[] cmd;
    private final ExecuteBinaryResponseHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    FFtask(String[] cmd, ExecuteBinaryResponseHandler handler) {
        this.cmd = cmd;
        this.handler = handler;
    }

    @Override
    public void run() {
        mainHandler.post(handler::onStart);
        StringBuilder output = new StringBuilder();
        boolean success;
        try {
            List<String> command = new ArrayList<>();
            command.add(FFmpeg.BINARY);
            command.addAll(Arrays.asList(cmd));
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    final String progress = line;
                    output.append(line).append('\n');
                    mainHandler.post(() -> handler.onProgress(progress));
                }
            }
            success = process.waitFor() == 0;
        } catch (Exception e) {
            output.append(e);
            success = false;
        }
        final String message = output.toString();
        final boolean succeeded = success;
        mainHandler.post(() -> {
            if (succeeded) {
                handler.onSuccess(message);
            } else {
                handler.onFailure(message);
            }
            handler.onFinish();
        });
    }
}
