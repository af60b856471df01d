/*
 * Drives the app through GameStart with scripted taps, drags, typing, back presses and waits. The
 * tests check the screen and state names, the intents the activity sent, the stored settings and
 * the saved settings.xml. Each test gets its own temporary storage folder.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.BaseScreen;
import app.text.Rect;

/**
 * The menus' jobs as a user does them through the start command's host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppJobsTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	private final GameStart host = new GameStart();

	@Before
	public void start() throws Exception {
		host.storage = storage.getRoot().toPath();
		host.start();
	}

	private void run(String... script) throws Exception {
		host.script(script);
	}

	/** The screen and its state, as "TitleScreen state 1". */
	private String screen() throws Exception {
		// Drops everything after "state N". For example, "TitleScreen state 1 x" becomes
		// "TitleScreen state 1", and a string without "state" stays whole.
		return host.screen().replaceAll("(state \\d+).*", "$1");
	}

	private Intent lastIntent() {
		// This is the newest recorded intent. With none recorded, get(-1) throws
		// IndexOutOfBoundsException.
		return host.intents.get(host.intents.size() - 1);
	}

	@Test
	public void firstRunShowsTheTutorialThenTheTitleAndALaterRunStartsOnTheTitle() throws Exception {
		run("wait 20");
		assertTrue(screen().startsWith("TutorialScreen"));
		// A press held over several frames turns one page, as a tap does.
		run("drag 400 240 240");
		assertEquals("TutorialScreen step 1", host.screen());
		// These 13 taps leave the tutorial open; the next tap and wait reach the title.
		for (int page = 1; page < 14; page++) run("tap 400 240");
		assertTrue(screen().startsWith("TutorialScreen"));
		run("tap 400 240", "wait 40");
		assertEquals("TitleScreen state 1", screen());
		// Restarting on the same storage skips the tutorial and counts a second startup.
		host.stop();
		host.start();
		run("wait 20");
		assertEquals("TitleScreen state 1", screen());
		assertEquals(2, host.context().getSettings().getStartups());
	}

	@Test
	public void titleMenuOpensTheOnlineMenuAndExitEndsTheActivity() throws Exception {
		host.restartOnTitle();
		run("wait 20", "tap 570 185");
		assertEquals("TitleScreen state 5", screen());
		run("back");
		assertEquals("TitleScreen state 1", screen());
		run("tap 230 290");
		assertEquals("TitleScreen state 6", screen());
		run("back", "tap 400 400");
		// The last tap should finish the activity, which isFinishing reports.
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void optionsNameRateAboutHelpAndMoreGames() throws Exception {
		host.restartOnTitle();
		run("wait 20", "tap 230 290", "tap 400 78", "type Alice");
		assertEquals("Alice", host.context().getSettings().getPlayerName());
		run("tap 230 290");
		assertEquals("market://details?id=local.rummy", lastIntent().getDataString());
		run("tap 570 290", "wait 40");
		assertEquals("CreditsScreen state 1", screen());
		// The eight credit lines stand at least a 20-point line apart, below y 25.
		Rect lines = (Rect) GameStart.field(BaseScreen.class, host.currentScreen(), "textBounds");
		// 25 + 8 * 20 = 185, so the text bounds must start at y 185 or lower.
		assertTrue(lines.y >= 25 + 8 * 20);
		run("tap 400 400", "wait 40");
		assertEquals("TitleScreen state 1", screen());
		run("tap 230 290", "tap 570 185", "wait 40");
		assertEquals("MoreGamesScreen state 1", screen());
		run("tap 130 150");
		assertTrue(lastIntent().getDataString().startsWith("market://details?id=com.example."));
		run("back", "wait 40");
		assertEquals("TitleScreen state 1", screen());
		run("tap 230 290", "tap 230 185", "wait 40");
		assertTrue(screen().startsWith("TutorialScreen"));
		// Stopping the host first, so the file is read after stop, when it holds the typed name.
		host.stop();
		assertTrue(new String(Files.readAllBytes(host.storage.resolve("settings.xml"))).contains("<player_name>Alice</player_name>"));
	}
}
