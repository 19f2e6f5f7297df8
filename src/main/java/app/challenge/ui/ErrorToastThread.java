package app.challenge.ui;

import android.widget.Toast;

import app.StringDecoder;

/**
 * Shows an error toast; run on the UI thread after a failed HTML post.
 */
public class ErrorToastThread extends Thread {
    public final AuthThread authThread;

    public ErrorToastThread(AuthThread authThread) {
        super();
        this.authThread = authThread;
    }

    @Override
    public void run() {
        Toast.makeText(this.authThread.activity, StringDecoder.decodeIndexed(37, ""), Toast.LENGTH_LONG).show();
    }
}
