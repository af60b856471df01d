/*
 * Starts a local GameServer and the app through GameStart, then scripts taps, typing and waits to
 * offer the advert. The test checks the dialog, the player's ad state and the title screen's
 * state.
 */
package app.host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.Player;
import server.GameServer;

/**
 * The video advert offered before a private game is created, through the start command's host
 * against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AdvertTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	private final GameStart host = new GameStart();
	private GameServer server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the server choose a free port, which getPort reads back.
		server = new GameServer(0, 10, 30, 1000);
		server.start();
		// The property is set before the host starts, pointing the client at this server.
		System.setProperty("game.server.port", "" + server.getPort());
		host.storage = storage.getRoot().toPath();
		host.start();
		host.restartOnTitle();
	}

	@After
	public void stop() {
		server.stop();
		// Clearing the property stops later tests from inheriting this port.
		System.clearProperty("game.server.port");
	}

	@Test
	public void theAdvertIsWatchedBeforeThePrivateGameIsCreated() throws Exception {
		Player player = host.context().getPlayer();
		host.script("wait 20", "tap 570 185", "tap 400 292", "tap 500 93", "tap 600 296", "type friends", "tap 600 387");
		// The scripted menu taps end with the dialog shown.
		assertTrue(host.context().getDialog().shown);
		host.script("tap 570 334");
		assertFalse(host.context().getDialog().shown);
		assertTrue(host.screen().startsWith("TitleScreen state 8"));
		host.script("tap 600 387", "tap 230 334", "wait 2");
		assertTrue(player.isVideoAdPlaying());
		// Waits long enough for the advert to finish, so that hasWatchedAd can become true.
		host.script("wait 200");
		assertTrue(player.hasWatchedAd());
		assertTrue(host.screen(), host.screen().startsWith("TitleScreen state 15"));
		// Once watched, Start creates the game at once.
		host.script("tap 400 400", "tap 400 292", "tap 600 387", "wait 20");
		assertFalse(host.context().getDialog().shown);
		assertTrue(host.screen(), host.screen().startsWith("TitleScreen state 15"));
	}
}
