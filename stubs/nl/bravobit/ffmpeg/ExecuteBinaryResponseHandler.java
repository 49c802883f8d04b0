/* Working replacement for the nl.bravobit FFmpeg library, which no registry here serves: the
 * members that the app calls. It runs the machine's own ffmpeg binary (Debian's package). */
package nl.bravobit.ffmpeg;

/** Callbacks of one ffmpeg run, all on the main looper: onStart, onProgress for each output line,
 * onSuccess or onFailure with the whole output, then onFinish. */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
