/*
 * Builds the game at startup: settings read from settings.xml, a sign-in that may replace the
 * player id, the shared GameContext, video ads, and a GL view whose renderer gets the display's
 * scale against 800x480. The game talks to the activity by sending message codes to the static
 * handler, and handleMessage turns them into finishing, sign-in, store pages, text dialogs or ads.
 * Touches go the other way, scaled into 800x480, through the context's input. Each pause writes
 * the settings back to settings.xml.
 */
package app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import ads.VideoAds;
import app.assets.AssetSource;
import app.core.GameContext;
import app.game.GameRenderer;
import game.Player;
import game.PlayerSettings;
import signin.SignIn;

/**
 * The start: makes the game's context and its GL view, and does what the game asks of the
 * activity through its handler.
 */
public class MainActivity extends Activity implements Handler.Callback, VideoAds.Listener {
	/**
	 * Static, so game code can post to it; each onCreate replaces it.
	 */
	public static Handler handler;
	private static final String SETTINGS_FILE = "settings.xml";
	private GameContext context;
	private Player player;
	private PlayerSettings settings;
	private GLSurfaceView view;
	private VideoAds ads;
	private final SignIn signIn = new SignIn();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made before the ads, which are given it.
		handler = new Handler(Looper.getMainLooper(), this);
		settings = loadSettings();
		settings.setToken(getPackageName());
		settings.setPlayerId(signIn.signIn(settings.getPlayerId()));
		context = new GameContext(new AssetSource(getAssets()), settings, Locale.getDefault());
		player = context.getPlayer();
		player.setAdSupported(true);
		ads = new VideoAds(handler, this);
		ads.load();

		view = new GLSurfaceView(this);
		// A 1600x960 display, for example, gives scales of 2 and 2.
		view.setRenderer(new GameRenderer(context, getResources().getDisplayMetrics().widthPixels / 800f,
				getResources().getDisplayMetrics().heightPixels / 480f));
		setContentView(view);
	}

	private PlayerSettings loadSettings() {
		PlayerSettings loaded = new PlayerSettings();
		File file = new File(getFilesDir(), SETTINGS_FILE);
		if (file.exists()) {
			try {
				// A missing file gives default settings; an unreadable one stops the start with an
				// exception.
				loaded.load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
			} catch (Exception e) {
				throw new IllegalStateException("Unreadable settings " + file, e);
			}
		}
		return loaded;
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		player.setPaused(true);
		// Rewrites the whole file on every pause, so the settings outlast the process.
		try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), SETTINGS_FILE))) {
			out.write(settings.toXml().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot save the settings", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		player.setPaused(false);
	}

	/**
	 * Coming back, the sign-in is renewed; an online game in play is not held up for it, so the
	 * game asks for it when it ends.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Mode 1 on screen 2 is an online game in play; otherwise message 2 renews the sign-in
		// once the looper runs it.
		if (player.getMode() == 1 && player.getScreen() == 2) {
			player.setReconnectPending(true);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A 1600-pixel-wide view maps x 400 to 200.
		int x = (int) (event.getX() * 800 / view.getWidth());
		int y = (int) (event.getY() * 480 / view.getHeight());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Down and move both press, so a drag keeps moving the pointer; other actions go to
			// the base class.
			context.getInput().press(x, y);
			return true;
		case MotionEvent.ACTION_UP:
			context.getInput().release(x, y);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Only raises the flag; the activity does not finish here, and the game decides what
		// happens.
		player.setBackPressed(true);
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case -1:
			finish();
			break;
		case 2:
			settings.setPlayerId(signIn.signIn(settings.getPlayerId()));
			player.setReconnectPending(false);
			player.setReconnecting(false);
			break;
		case 4:
			player.setVideoAdPending(true);
			break;
		case 6:
			openStorePage(getPackageName());
			break;
		case 8:
			askText((String) message.obj);
			break;
		case 9:
			openStorePage((String) message.obj);
			break;
		case 10:
			ads.show();
			break;
		}
		// Every message counts as handled, including unknown codes.
		return true;
	}

	private void openStorePage(String packageName) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	/**
	 * @param field "0" the player name, "1" the game name to create, "2" the game name to join
	 */
	private void askText(final String field) {
		final EditText text = new EditText(this);
		text.setSingleLine();
		text.setText(field.equals("0") ? settings.getPlayerName() : player.getGameName());
		new AlertDialog.Builder(this)
				.setView(text)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					if (field.equals("0")) {
						settings.setPlayerName(text.getText().toString());
					} else {
						player.setGameName(text.getText().toString());
					}
					// OK, Cancel and dismissing all set the state back to 0, so the game stops
					// waiting for text however the dialog closes.
					player.setTextInputState(0);
				})
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> player.setTextInputState(0))
				.setOnCancelListener(dialog -> player.setTextInputState(0))
				.show();
	}

	@Override
	public void onLoaded() {
		player.setVideoAdLoaded(true);
	}

	@Override
	public void onWatched() {
		player.setVideoAdPlaying(false);
		player.setWatchedAd(true);
		// An ad watched in order to create a private game sets that creation pending now.
		if (player.isAdForPrivateGame()) {
			player.setAdForPrivateGame(false);
			player.setCreateGamePending(true);
		}
	}
}
