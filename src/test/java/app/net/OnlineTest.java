package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import app.highscores.HighscoreTable;
import game.Card;
import game.CardGame;
import game.CardGameTest;
import game.NamePair;
import game.Tableau;
import server.GameServer;

/** The online flows through Connection, CardGame and HighscoreTable against the server stand-in. */
public class OnlineTest {
	/**
	 * Dealt from the end, seat 0 first: C1 H1 S1 C5 C6 C7 D10 D12 to seat 0, H2 S5 D8 S9 H8 S11 D13
	 * to seat 1; then the pickup pile gives H3, then C8.
	 */
	private static final List<Integer> TOP =
			Arrays.asList(0, 14, 13, 30, 26, 46, 4, 34, 5, 20, 6, 36, 48, 51, 50, 15, 7);
	private GameServer server;

	/** Starts the stand-in with the fixed deal, the first to join starting. */
	private void start(int capacity, int timeout, int lobbyWait) throws IOException {
		server = new GameServer(0, capacity, timeout, lobbyWait) {
			@Override
			protected int deal(List<Integer> ids, int players) {
				ids.removeAll(TOP);
				for (int i = TOP.size() - 1; i >= 0; i--) {
					ids.add(TOP.get(i));
				}
				return 0;
			}
		};
		server.start();
		System.setProperty("game.server.port", String.valueOf(server.getPort()));
	}

	@After
	public void stop() {
		System.clearProperty("game.server.port");
		if (server != null) {
			server.stop();
		}
	}

	private static Connection connect() {
		Connection connection = new Connection();
		connection.connect();
		return connection;
	}

	/** Skips the lobby and sets the game up from the start line, as GameTableScreen does. */
	private static CardGame setUp(Connection connection) {
		while (!connection.readLine().equals("3")) {
		}
		String[] f = connection.readLine().split(":");
		int n = Integer.parseInt(f[2]);
		List<Card> cards = new ArrayList<Card>();
		for (int j = 4 + n; j < f.length; j++) {
			cards.add(new Card(Integer.parseInt(f[j])));
		}
		CardGame game = new CardGame(CardGameTest.CONTEXT);
		game.setUpGame(Integer.parseInt(f[1]), n, Arrays.copyOfRange(f, 3, 3 + n), cards);
		while (!game.isReady()) {
			game.update();
		}
		return game;
	}

	/** Once no card moves (a bounded wait), reads a line and applies it as GameTableScreen does. */
	private static String apply(CardGame game, Connection connection) {
		for (int updates = 0; game.isAnimating(); updates++) {
			assertTrue("a card is still moving", updates < 100);
			game.update();
		}
		String line = connection.readLine();
		String[] f = line.split(":");
		Tableau table = game.getCurrentPlayer();
		int arg = Integer.parseInt(f[1]);
		switch (Integer.parseInt(f[0])) {
		case 4:
			table.drawFrom(arg == 1);
			break;
		case 5:
			table.pickCardAt(arg);
			break;
		case 7:
			game.handleAction(arg);
			break;
		case 14:
			table.pickCardAt(arg);
			table.applyMove();
			game.requestDraw();
			connection.sendTurnDone();
		}
		return line;
	}

	/** The local player's turn: perhaps a draw, then the discard at pos, as GameTableScreen does. */
	private static void play(CardGame game, Connection connection, boolean draw, int pos) {
		Tableau table = game.getCurrentPlayer();
		if (draw) {
			table.drawFrom(true);
			connection.sendSide(true);
		}
		table.pickCardAt(pos);
		connection.sendPick(pos);
		do {
			game.update();
		} while (!table.finishTurn());
		game.requestDraw();
		connection.sendTurnDone();
	}

	private static void assertSameHands(CardGame a, CardGame b) {
		assertEquals(a.getHandOf(0).toString(), b.getHandOf(1).toString());
		assertEquals(a.getHandOf(1).toString(), b.getHandOf(0).toString());
	}

	/** A private game of two on the fixed deal, which the creator wins on the third turn. */
	private static void win(String winner, String winnerId, String loser, String loserId) {
		Connection a = connect();
		Connection b = connect();
		assertEquals(0, a.createPrivateGame(winner, "t", 2, winnerId));
		assertEquals(0, b.joinPrivateGame(loser, "t", loserId));
		CardGame ga = setUp(a);
		CardGame gb = setUp(b);
		assertEquals("[C1, H1, S1, C5, C6, C7, D10, D12]", ga.getHandOf(0).toString());
		assertSameHands(ga, gb);
		assertEquals(4, ga.getState());
		assertEquals(3, gb.getState());
		play(ga, a, false, 7);
		assertEquals("5:7", apply(gb, b));
		assertEquals("7:11", apply(ga, a));
		assertEquals("7:12:30", apply(gb, b));
		play(gb, b, true, 0);
		assertEquals("4:1", apply(ga, a));
		assertEquals("5:0", apply(ga, a));
		assertEquals("7:12:30", apply(ga, a));
		assertEquals("7:11", apply(gb, b));
		assertSameHands(ga, gb);
		play(ga, a, true, 7);
		assertEquals("4:1", apply(gb, b));
		assertEquals("5:7", apply(gb, b));
		assertEquals("7:13", apply(ga, a));
		assertEquals("7:13", apply(gb, b));
		assertSameHands(ga, gb);
		while (ga.getState() != 7 || gb.getState() != 7) {
			ga.update();
			gb.update();
		}
		assertTrue(ga.isWon());
		assertFalse(gb.isWon());
		a.disconnect();
		b.disconnect();
	}

	@Test(timeout = 20000)
	public void onlineGamesAreJudgedAndScored() throws IOException {
		start(4, 30, 5000);
		win("Ann", "a", "Bob", "b");
		win("Cid", "c", "Dan", "d");
		HighscoreTable table = new HighscoreTable();
		NamePair[] rows = table.getEntries();
		assertEquals(50, rows.length);
		StringBuilder top = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			top.append(rows[i].first).append('=').append(rows[i].second).append(' ');
		}
		assertEquals("Ann=1 Cid=1 Bob=0 Dan=0 = ", top.toString());
		assertEquals(1, table.getRank("c"));
		assertEquals(3, table.getRank("b"));
		assertEquals(3, table.getRank("never-played"));
	}

	@Test(timeout = 10000)
	public void publicGameOfThreeStartsAfterTheLobbyWaitWithOneDeal() throws IOException {
		start(4, 30, 500);
		Connection[] c = {connect(), connect(), connect()};
		String[] names = {"Ann", "B:b", "Cid"};
		String lobby = "19";
		for (int i = 0; i < 3; i++) {
			assertEquals(0, c[i].joinPublicGame(names[i], "id" + i));
			lobby += ":" + names[i].replace(':', ' ');
			for (int j = 0; j <= i; j++) {
				assertEquals("24:" + (i + 1), c[j].readLine());
				assertEquals(lobby, c[j].readLine());
			}
		}
		CardGame[] g = new CardGame[3];
		for (int i = 0; i < 3; i++) {
			g[i] = setUp(c[i]);
		}
		// Every client sees each seat's hand, turned so that it sits at 0; the starter has 8
		for (int i = 0; i < 3; i++) {
			for (int p = 0; p < 3; p++) {
				assertEquals(g[(i + p) % 3].getHandOf(0).toString(), g[i].getHandOf(p).toString());
			}
		}
		assertEquals(8, g[0].getHandOf(0).size());
		assertEquals("B b", g[1].getPlayerName(0));
	}

	@Test(timeout = 10000)
	public void privateGamesByName() throws IOException {
		start(4, 30, 5000);
		Connection a = connect();
		Connection b = connect();
		assertEquals(0, a.createPrivateGame("Ann", "room", 2, "a"));
		assertEquals(17, b.createPrivateGame("Bob", "room", 3, "b"));
		assertEquals(18, b.joinPrivateGame("Bob", "hall", "b"));
		assertEquals(0, b.joinPrivateGame("Bob", "room", "b"));
		assertEquals("24:2", b.readLine());
		assertEquals("19:Ann:Bob", b.readLine());
		assertEquals("3", b.readLine());
		assertTrue(a.isConnected());
	}

	@Test(timeout = 10000)
	public void serverFull() throws IOException {
		start(1, 30, 5000);
		Connection a = connect();
		assertEquals(0, a.joinPublicGame("Ann", "a"));
		assertEquals(2, connect().createPrivateGame("Bob", "room", 2, "b"));
		assertTrue(a.isConnected());
	}

	@Test(timeout = 15000)
	public void timedOutTurnsAreForcedAndPassOnce() throws IOException {
		start(4, 1, 5000);
		Connection a = connect();
		Connection b = connect();
		a.createPrivateGame("Ann", "t", 2, "a");
		b.joinPrivateGame("Bob", "t", "b");
		CardGame ga = setUp(a);
		CardGame gb = setUp(b);
		// Ann, who starts with 8, loses her last card, D12; both clients answer with turn done
		assertEquals("14:7", apply(ga, a));
		assertEquals("14:7", apply(gb, b));
		assertEquals("7:11", apply(ga, a));
		assertEquals("7:12:1", apply(gb, b));
		// Bob has not drawn: the stand-in draws H3 for him and discards it
		assertEquals("4:1", apply(ga, a));
		assertEquals("4:1", apply(gb, b));
		assertEquals("14:1", apply(ga, a));
		assertEquals("14:1", apply(gb, b));
		assertEquals("7:12:1", apply(ga, a));
		assertEquals("7:11", apply(gb, b));
		assertSameHands(ga, gb);
		assertEquals(7, ga.getHandOf(1).size());
		assertEquals("[D12, H3]", gb.getDiscardPile().toString());
		// Leaving mid-game ends the game for the other player
		a.disconnect();
		assertNull(b.readLine());
		assertFalse(b.isConnected());
	}

	@Test
	public void highscoresFailWithTheServerDown() throws IOException {
		// Nothing listens on port 1 (a stopped stand-in's free port could connect to itself)
		System.setProperty("game.server.port", "1");
		Connection connection = connect();
		assertFalse(connection.isConnected());
		try {
			new HighscoreTable().getEntries();
			fail();
		} catch (IOException expected) {
		}
	}
}
