package e2;

import android.util.Log;

/**
 * The game log: what the game engines and screens report while they run.
 */
public class Logger {
	public static final String TAG = "Game";

	public void log(String message) {
		Log.i(TAG, message);
	}
}
