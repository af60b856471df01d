/*
 * Drives MainActivity from a plain-text script and prints what happens. start copies the storage
 * folder into the app's files directory and builds the activity. It then swaps in a handler that
 * prints each message before the activity handles it, and calls the renderer's surface callbacks.
 * Each script command feeds touches, back or dialog text to the activity and then calls frame,
 * which draws once, advances the main looper 16 ms and prints new log lines, started intents and
 * any change of screen or saved settings. stop tears the activity down and copies its files back,
 * so start must come first and stop last.
 */
package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.activity.MainActivity;
import app.core.GameContext;
import app.game.GameTableScreen;
import app.game.TitleScreen;
import game.CardGame;
import game.NamePair;
import game.PlayerSettings;
import game.SpiderGame;
import gl.GlDevice;

/**
 * The start command: runs MainActivity under Robolectric as its host. It calls the renderer's
 * callbacks with the GL stand-in each frame, lets the main looper run, and delivers the input of
 * the script named by -Dscript (tap X Y, drag X Y1 Y2, back, type TEXT, wait N), printing the
 * screen shown, the game log, the messages handled and the intents started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameStart {
	/**
	 * Built in start and taken through pause, stop and destroy in stop.
	 */
	private ActivityController<MainActivity> controller;
	public MainActivity activity;
	public GLSurfaceView.Renderer renderer;
	/**
	 * One GL object is passed to every renderer callback for the whole run, across restarts too.
	 */
	private final GL11 gl = GlDevice.create();
	/**
	 * The last screen and settings lines printed; frame prints a line only when the new text
	 * differs, so an unchanged screen prints nothing.
	 */
	private String shown = "", settingsShown = "";
	/** As the start command, a run ends when the activity finishes, in the middle of a wait too. */
	private boolean untilFinished;
	/**
	 * How many of the logger's lines are already printed; ShadowLog keeps every line of the run,
	 * so frame prints only from this index on.
	 */
	private int logsShown;

	@Test
	public void run() throws Exception {
		// Without the property the script is empty, and the run only draws frames until the
		// activity finishes.
		List<String> script = System.getProperty("script") == null ? List.of()
				: Files.readAllLines(Paths.get(System.getProperty("script")));
		untilFinished = true;
		start();
		for (String line : script) {
			// A script line that finishes the activity ends the script, and the remaining lines
			// are not run.
			if (activity.isFinishing()) break;
			script(line);
		}
		while (!activity.isFinishing()) frame();
		System.out.println("activity finished");
		stop();
	}

	/** The device's storage lasts from run to run in this folder (-Dstorage). */
	/** The intents the activity started. */
	public final List<Intent> intents = new ArrayList<>();
	/** The screens' fields that the screen line shows. */
	private static final List<String> SHOWN_FIELDS = List.of("state", "step", "quitPrompt", "filledSlots", "playerNames",
			"loading", "loadSucceeded", "scores", "playerRank", "scrollOffset");
	/**
	 * A relative path by default, so it resolves against the working directory.
	 */
	public Path storage = Paths.get(System.getProperty("storage", "target/device-files"));

	/**
	 * Copies only the regular files directly inside from, replacing files of the same name in to;
	 * subfolders are skipped. Both folders are created first, so a missing storage folder copies
	 * nothing.
	 */
	private static void copy(Path from, Path to) throws Exception {
		Files.createDirectories(from);
		Files.createDirectories(to);
		try (Stream<Path> files = Files.list(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				if (Files.isRegularFile(file)) Files.copy(file, to.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public void start() throws Exception {
		// Runs before the activity is built, so onCreate finds the settings.xml kept from the last
		// run.
		copy(storage, RuntimeEnvironment.getApplication().getFilesDir().toPath());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Replaces the handler that onCreate set, so every message sent through
		// MainActivity.handler from now on is printed with its what and obj, then handled as
		// before.
		MainActivity.handler = new Handler(Looper.getMainLooper(), message -> {
			System.out.println("message " + message.what + (message.obj != null ? " " + message.obj : ""));
			return activity.handleMessage(message);
		});
		// Both fields are private, so the renderer is read by reflection: first the activity's GL
		// view, then that view's renderer.
		renderer = (GLSurfaceView.Renderer) field(GLSurfaceView.class, field(MainActivity.class, activity, "view"), "mRenderer");
		renderer.onSurfaceCreated(gl, null);
		// 800 by 480 is the game's coordinate space and matches the configured 800dp by 480dp
		// landscape screen at mdpi, where one dp is one pixel.
		renderer.onSurfaceChanged(gl, 800, 480);
		System.out.println("started: startups " + context().getSettings().getStartups());
	}

	/** Runs script lines; # starts a comment. */
	public void script(String... lines) throws Exception {
		for (String line : lines) {
			// Splits at the first space only, so "type two words" keeps "two words" as one
			// argument; a blank line gives an empty first word and is skipped.
			String[] words = line.trim().split(" ", 2);
			if (words[0].isEmpty() || words[0].startsWith("#")) continue;
			System.out.println("> " + line.trim());
			step(words[0], words.length > 1 ? words[1] : "");
		}
	}

	private void step(String command, String argument) throws Exception {
		// Arguments are split on single spaces; tap needs two numbers and drag three, or the array
		// index throws.
		String[] a = argument.split(" ");
		switch (command) {
		case "tap":
			// Down then up at the same point makes a tap, and the frame lets the game read it.
			touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
			touch(MotionEvent.ACTION_UP, a[0], a[1]);
			frame();
			break;
		case "drag":
			int y1 = Integer.parseInt(a[1]), y2 = Integer.parseInt(a[2]);
			// Eleven positions from y1 to y2 in tenths with integer division, with a frame after
			// each. For 100 to 300 the finger goes 100, 120, … 300, then lifts at y2 with one more
			// frame: twelve frames in all.
			for (int i = 0; i <= 10; i++) {
				touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, a[0], "" + (y1 + (y2 - y1) * i / 10));
				frame();
			}
			touch(MotionEvent.ACTION_UP, a[0], a[2]);
			frame();
			break;
		case "back":
			activity.onBackPressed();
			frame();
			break;
		case "type":
			// Runs pending messages first, so that a text request (message 8) from the last frame
			// has opened its dialog.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("No text input is open");
			// Fills the first EditText found depth-first and presses OK, which runs the activity's
			// positive listener to store the text.
			find(dialog.getWindow().getDecorView(), EditText.class).setText(argument);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			frame();
			break;
		case "wait":
			// At most N frames of 16 ms each, so wait 60 advances about 960 ms; under run it stops
			// early once the activity finishes.
			for (int i = Integer.parseInt(argument); i > 0 && !(untilFinished && activity.isFinishing()); i--) frame();
			break;
		default:
			throw new IllegalArgumentException("Unknown command " + command);
		}
	}

	private void touch(int action, String x, String y) {
		View view = activity.getWindow().getDecorView();
		// Script coordinates are in 800x480 and are scaled to the decor view's pixels; the
		// activity scales them back by its GL view's size.
		float px = Float.parseFloat(x) * view.getWidth() / 800, py = Float.parseFloat(y) * view.getHeight() / 480;
		activity.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, px, py, 0));
	}

	/** One frame: the renderer draws, the main looper runs 16 ms, and what changed is printed. */
	public void frame() throws Exception {
		renderer.onDrawFrame(gl);
		// Advances the looper's clock by 16 ms and runs the tasks that fall due, so delayed
		// messages fire after enough frames.
		ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(e2.Logger.TAG);
		for (; logsShown < logs.size(); logsShown++) System.out.println("log: " + logs.get(logsShown).msg);
		Intent intent;
		// Drains the shadow's queue of started activities and keeps each intent in intents for
		// callers to check.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("intent " + intent.getAction() + " " + intent.getData());
			intents.add(intent);
		}
		String now = screen();
		if (!now.equals(shown)) System.out.println("screen: " + (shown = now));
		PlayerSettings settings = context().getSettings();
		// The regex turns the whole settings XML into "wins N, losses M" when both tags appear in
		// that order; otherwise the full XML is printed.
		String saved = "name " + settings.getPlayerName() + ", " + settings.toXml().replaceAll(".*<wins>(\\d+).*<losses>(\\d+).*", "wins $1, losses $2");
		if (!saved.equals(settingsShown)) System.out.println("settings: " + (settingsShown = saved));
	}

	public GameContext context() throws Exception {
		return (GameContext) field(MainActivity.class, activity, "context");
	}

	/** Starts again past the first run, so the game opens on the title. */
	public void restartOnTitle() throws Exception {
		// Set before stop, so onPause writes it to settings.xml, which stop copies out and start
		// copies back in.
		context().getSettings().setFirstRun(false);
		stop();
		start();
	}

	/** Ends the run as the activity's pause, stop and destroy. */
	public void stop() throws Exception {
		// The pause saves settings.xml, so the copy that follows carries the run's latest
		// settings.
		controller.pause().stop().destroy();
		copy(activity.getFilesDir().toPath(), storage);
	}

	/** The screen the renderer shows. */
	public Object currentScreen() throws Exception {
		// Read by reflection from the field declared on the renderer's runtime class; a null
		// screen prints as "none".
		return field(renderer.getClass(), renderer, "currentScreen");
	}

	/** The screen shown and its state, as "TitleScreen state 1". */
	public String screen() throws Exception {
		Object screen = currentScreen();
		StringBuilder text = new StringBuilder(screen == null ? "none" : screen.getClass().getSimpleName());
		if (screen == null) return text.toString();
		// Only fields declared on the screen's own class are checked, in the order reflection
		// returns them, and each listed one is appended as its name and value.
		for (Field f : screen.getClass().getDeclaredFields()) {
			if (SHOWN_FIELDS.contains(f.getName())) {
				f.setAccessible(true);
				Object value = f.get(screen);
				if (value instanceof NamePair[]) {
					StringBuilder rows = new StringBuilder();
					// Rows with an empty name are left out, so two filled rows print as "A 12; B
					// 9; ".
					for (NamePair row : (NamePair[]) value) if (!row.first.isEmpty()) rows.append(row.first).append(' ').append(row.second).append("; ");
					value = rows;
				} else if (value instanceof Object[]) {
					value = Arrays.toString((Object[]) value);
				}
				text.append(' ').append(f.getName()).append(' ').append(value);
			}
		}
		if (screen instanceof TitleScreen) {
			text.append(", players ").append(context().getPlayer().getPlayerCount()).append(", game name ").append(context().getPlayer().getGameName());
			if (context().getDialog().shown) text.append(", overlay asks");
		}
		if (screen instanceof GameTableScreen) {
			// Mode 1 is the online game, read from the network table as a CardGame; otherwise the
			// local SpiderGame table is read, and getState is called by reflection on either.
			boolean online = context().getPlayer().getMode() == 1;
			Object table = field(GameTableScreen.class, screen, online ? "netTable" : "localTable");
			text.append(online ? ", online game " : ", offline game ").append(table.getClass().getMethod("getState").invoke(table));
			text.append(", hands");
			// The card counts of four hands online, or of the first four stacks offline.
			for (int i = 0; i < 4; i++) {
				text.append(' ').append(online ? ((CardGame) table).getHandOf(i).size() : ((SpiderGame) table).getStackCards(i).size());
			}
			text.append(", pickup ").append(online ? ((CardGame) table).getDrawPile().size() : ((SpiderGame) table).getDrawPile().size());
			text.append(", discard ").append(online ? ((CardGame) table).getDiscardPile().size() : ((SpiderGame) table).getDiscardPile().size());
		}
		return text.toString();
	}

	/**
	 * Looks the field up only on the given class, so callers pass the class that declares it, such
	 * as GLSurfaceView for mRenderer.
	 */
	public static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Depth-first search that returns the first view of the type, the view itself included, or
	 * null when there is none.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
