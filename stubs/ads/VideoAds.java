package ads;

import android.os.Handler;

/**
 * Stand-in for the video advert service, which is not rebuilt: it "loads" an advert at once and
 * "plays" it for PLAY_MILLIS, then reports it watched. It shows nothing.
 */
public class VideoAds {
	public static final long PLAY_MILLIS = 3000;

	public interface Listener {
		void onLoaded();

		void onWatched();
	}

	private final Handler handler;
	private final Listener listener;

	public VideoAds(Handler handler, Listener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	public void load() {
		handler.post(listener::onLoaded);
	}

	public void show() {
		handler.postDelayed(listener::onWatched, PLAY_MILLIS);
	}
}
