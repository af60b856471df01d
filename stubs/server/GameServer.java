package server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.net.Connection;
import e2.Random;
import game.Card;
import game.Tableau;

/**
 * A plain stand-in for the game's server, not the real one, listening on this machine only. It
 * runs public games and private games by name, deals, passes each move on to the other players,
 * forces a discard when a turn's time runs out, judges hands with the game's own Tableau and keeps
 * the wins of the games it judged for the highscores.
 * <p>
 * Start: {@code java -cp target/classes server.GameServer [port [capacity [turn s [lobby ms]]]]};
 * unset, the properties game.server.port, game.server.capacity, game.server.timeout and
 * game.server.lobby are read.
 */
public class GameServer {
	/** A connected client, in a game once it has joined one. */
	private static class Player {
		Socket socket;
		PrintWriter out;
		String name;
		String id;
		Game game;
		int seat;
	}

	/** A game: its lobby, then the table as every client holds it. */
	private static class Game {
		final String name; // null for a public game
		final int slots;
		final List<Player> players = new ArrayList<Player>();
		final List<Card> draw = new ArrayList<Card>();
		final List<Card> discard = new ArrayList<Card>();
		Tableau[] hands;
		int seat; // whose turn it is
		int turn; // counts turns, so a stale time-out does nothing
		int joins; // counts joins and leaves, so a public game starts after a quiet lobbyWait
		boolean discarded;
		boolean over;

		Game(String name, int slots) {
			this.name = name;
			this.slots = slots;
		}
	}

	private final ServerSocket listener;
	private final int capacity;
	private final int timeout;
	private final int lobbyWait;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final List<Socket> sockets = new ArrayList<Socket>();
	private final Map<String, Game> privateGames = new HashMap<String, Game>();
	private final Map<String, Integer> wins = new LinkedHashMap<String, Integer>();
	private final Map<String, String> names = new HashMap<String, String>();
	private Game publicGame;
	private int inGames;

	/**
	 * Port 0 takes any free port; capacity is the most players in games at once, timeout the
	 * seconds of a turn and lobbyWait the milliseconds a public game of 2 or 3 waits for more.
	 */
	public GameServer(int port, int capacity, int timeout, int lobbyWait) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.capacity = capacity;
		this.timeout = timeout;
		this.lobbyWait = lobbyWait;
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(arg(args, 0, "game.server.port", Connection.DEFAULT_PORT),
				arg(args, 1, "game.server.capacity", 100), arg(args, 2, "game.server.timeout", 30),
				arg(args, 3, "game.server.lobby", 10000));
		server.start();
		System.out.println("Game server stand-in on port " + server.getPort());
	}

	private static int arg(String[] args, int i, String property, int value) {
		return args.length > i ? Integer.parseInt(args[i]) : Integer.getInteger(property, value);
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	/** Accepts clients on a thread of its own, each served on its own thread. */
	public void start() {
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = listener.accept();
					synchronized (this) {
						sockets.add(socket);
					}
					new Thread(() -> serve(socket)).start();
				}
			} catch (IOException e) {
				// Stopped
			}
		}).start();
	}

	/** Closes the port and every connection. */
	public synchronized void stop() {
		close(listener);
		timer.shutdownNow();
		for (Socket socket : sockets) {
			close(socket);
		}
	}

	/**
	 * Shuffles the deck's card ids and picks the starting seat; tests fix both.
	 * @return the starting seat
	 */
	protected int deal(List<Integer> ids, int players) {
		Random.shuffle(ids);
		return Random.nextInt(players);
	}

	private void serve(Socket socket) {
		Player player = new Player();
		player.socket = socket;
		try {
			player.out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			InputStreamReader reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
			BufferedReader in = new BufferedReader(reader);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				try {
					handle(player, line.split(":", -1));
				} catch (RuntimeException e) {
					// A line that makes no sense is dropped
				}
			}
		} catch (IOException e) {
			// The client is gone
		}
		synchronized (this) {
			leave(player);
			sockets.remove(socket);
			close(socket);
		}
	}

	/**
	 * Requests: 1 join a public game, 15 create and 16 join a private one (answered 0, 2 server
	 * full, 17 name in use or 18 no such game), 20 the scores, 22 a player's place; else a move.
	 */
	private synchronized void handle(Player p, String[] f) {
		int code = Integer.parseInt(f[0]);
		if (code == 20) {
			send(p, scores());
		} else if (code == 22) {
			send(p, "22:" + rank(f[1]));
		} else if (p.game == null && (code == 1 || code == 15 || code == 16)) {
			p.name = f[1];
			p.id = f[f.length - 1];
			int answer = inGames >= capacity ? 2
					: code == 15 && privateGames.containsKey(f[2]) ? 17
					: code == 16 && !privateGames.containsKey(f[2]) ? 18 : 0;
			if (answer != 0) {
				send(p, String.valueOf(answer));
				return;
			} else if (code == 15) {
				int slots = Math.max(2, Math.min(4, Integer.parseInt(f[3])));
				privateGames.put(f[2], new Game(f[2], slots));
			} else if (code == 1 && publicGame == null) {
				publicGame = new Game(null, 4);
			}
			join(p, code == 1 ? publicGame : privateGames.get(f[2]));
		} else {
			move(p, code, f);
		}
	}

	private void join(Player p, Game g) {
		inGames++;
		p.game = g;
		g.players.add(p);
		send(p, "0");
		lobby(g);
		if (g.players.size() == g.slots) {
			begin(g);
		} else if (g.name == null && g.players.size() >= 2) {
			int joins = ++g.joins;
			timer.schedule(() -> {
				synchronized (this) {
					if (g.hands == null && g.joins == joins) {
						begin(g);
					}
				}
			}, lobbyWait, TimeUnit.MILLISECONDS);
		}
	}

	/** Tells everyone in the lobby how many they are and who. */
	private void lobby(Game g) {
		StringBuilder line = new StringBuilder("19");
		for (Player q : g.players) {
			line.append(':').append(q.name);
		}
		for (Player q : g.players) {
			send(q, "24:" + g.players.size());
			send(q, line.toString());
		}
	}

	/**
	 * Deals as CardGame.setUpGame does on every client: from the end of the same list, a card a
	 * seat from the starter on, 7 each and one more for the starter. Each client gets the seats
	 * turned so that it is seat 0 and counts the starter from itself.
	 */
	private void begin(Game g) {
		if (g == publicGame) {
			publicGame = null;
		}
		privateGames.remove(g.name);
		int n = g.players.size();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 53; i++) {
			ids.add(i);
		}
		g.seat = deal(ids, n);
		StringBuilder deck = new StringBuilder();
		for (int id : ids) {
			g.draw.add(new Card(id));
			deck.append(':').append(id);
		}
		g.hands = new Tableau[n];
		for (int i = 0; i < n; i++) {
			g.hands[i] = new Tableau(g.draw, g.discard);
			g.players.get(i).seat = i;
		}
		for (int k = 0; k <= 7 * n; k++) {
			g.hands[(g.seat + k) % n].placeCard(g.draw.remove(g.draw.size() - 1));
		}
		for (Player q : g.players) {
			StringBuilder line = new StringBuilder("1:" + (q.seat - g.seat + n) % n + ":" + n);
			for (int i = 0; i < n; i++) {
				line.append(':').append(g.players.get((q.seat + i) % n).name);
			}
			send(q, "3");
			send(q, line + ":" + timeout + deck);
		}
		startTimer(g);
	}

	/**
	 * Takes a draw (4) or a discard (5) from the player whose turn it is, applies it to the hand the
	 * server holds and passes it on to the others; turn done (6) after the discard ends the turn.
	 */
	private void move(Player p, int code, String[] f) {
		Game g = p.game;
		if (g == null || g.hands == null || g.over || p.seat != g.seat) {
			return;
		}
		Tableau hand = g.hands[g.seat];
		int size = hand.getCards().size();
		if (code == 6 && g.discarded) {
			endTurn(g);
		} else if (!g.discarded && (code == 4 && size == 7 && hand.drawFrom(f[1].equals("1"))
				|| code == 5 && size == 8 && discard(hand, Integer.parseInt(f[1])))) {
			g.discarded = code == 5;
			for (Player q : g.players) {
				if (q != p) {
					send(q, code + ":" + f[1]);
				}
			}
		}
	}

	/** @return whether the hand let go of the card at pos */
	private static boolean discard(Tableau hand, int pos) {
		hand.pickCardAt(pos);
		return hand.getCards().size() == 7;
	}

	/** Judges the hand just played: 7:13 when complete, else the turn passes on. */
	private void endTurn(Game g) {
		Tableau hand = g.hands[g.seat];
		hand.reset();
		hand.rebuildSlots();
		if (hand.isComplete()) {
			g.over = true;
			for (Player q : g.players) {
				send(q, "7:13");
				if (!q.id.isEmpty()) {
					names.put(q.id, q.name);
					wins.merge(q.id, q.seat == g.seat ? 1 : 0, Integer::sum);
				}
			}
			return;
		}
		g.seat = (g.seat + 1) % g.players.size();
		g.discarded = false;
		for (Player q : g.players) {
			send(q, q.seat == g.seat ? "7:12:" + timeout : "7:11");
		}
		startTimer(g);
	}

	private void startTimer(Game g) {
		int turn = ++g.turn;
		timer.schedule(() -> timeUp(g, turn), timeout, TimeUnit.SECONDS);
	}

	/**
	 * The turn's time ran out: a player who has not drawn draws from the pickup pile (4 to all, the
	 * player too), then the drawn card, or the starter's last, is discarded (14 to all), and the
	 * turn passes at once: the turn done that each client sends for the 14 comes too late to count.
	 */
	private synchronized void timeUp(Game g, int turn) {
		if (g.over || g.turn != turn || g.discarded) {
			return;
		}
		Tableau hand = g.hands[g.seat];
		if (hand.getCards().size() == 7) {
			// From the discard pile only if the pickup pile is empty
			boolean top = hand.drawFrom(true) || !hand.drawFrom(false);
			sendAll(g, "4:" + (top ? 1 : 0));
		}
		int pos = 0;
		for (Card card : hand.getCards()) {
			if (card == hand.getHeldCard()) {
				break;
			}
			pos++;
		}
		pos = Math.min(pos, hand.getCards().size() - 1);
		discard(hand, pos);
		sendAll(g, "14:" + pos);
		endTurn(g);
	}

	/** Leaving a lobby frees the place; leaving a game that is on ends it for everyone. */
	private void leave(Player p) {
		Game g = p.game;
		if (g == null) {
			return;
		}
		p.game = null;
		inGames--;
		if (g.hands == null) {
			g.players.remove(p);
			g.joins++;
			if (!g.players.isEmpty()) {
				lobby(g);
			} else if (g == publicGame) {
				publicGame = null;
			} else {
				privateGames.remove(g.name);
			}
		} else if (!g.over) {
			g.over = true;
			for (Player q : g.players) {
				close(q.socket);
			}
		}
	}

	/** @return "20" and up to 50 pairs of name and wins, most wins first */
	private String scores() {
		List<String> ids = new ArrayList<String>(wins.keySet());
		ids.sort((a, b) -> wins.get(b) - wins.get(a));
		StringBuilder line = new StringBuilder("20");
		for (String id : ids.subList(0, Math.min(50, ids.size()))) {
			line.append(':').append(names.get(id)).append(':').append(wins.get(id));
		}
		return line.toString();
	}

	/** @return 1 + the number of players with more wins; a player with none counts 0 */
	private int rank(String id) {
		int mine = wins.getOrDefault(id, 0);
		int place = 1;
		for (int won : wins.values()) {
			if (won > mine) {
				place++;
			}
		}
		return place;
	}

	private static void sendAll(Game g, String line) {
		for (Player q : g.players) {
			send(q, line);
		}
	}

	private static void send(Player p, String line) {
		p.out.print(line + "\n");
		p.out.flush();
	}

	private static void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// Already closed
		}
	}
}
