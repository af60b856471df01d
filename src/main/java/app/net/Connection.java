package app.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The link to the game server: lines of "code:args" both ways. The server is the one named by the
 * system properties game.server.host (this machine unless set) and game.server.port (DEFAULT_PORT
 * unless set).
 */
public class Connection {
	public static final int DEFAULT_PORT = 7707;
	private volatile Socket socket;
	private InputStream in;
	/** The part of a line read before a poll timed out. */
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	/**
	 * Opens a socket to the server the settings name; HighscoreTable asks over one of its own.
	 */
	public static Socket open() throws IOException {
		String host = System.getProperty("game.server.host");
		InetAddress address = host == null
				? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
		int port = Integer.getInteger("game.server.port", DEFAULT_PORT);
		Socket s = new Socket();
		s.connect(new InetSocketAddress(address, port), 5000);
		return s;
	}

	/** Connects unless already connected; isConnected tells whether it worked. */
	public synchronized void connect() {
		if (isConnected()) {
			return;
		}
		try {
			Socket s = open();
			in = new BufferedInputStream(s.getInputStream());
			pending.reset();
			socket = s;
		} catch (IOException e) {
			socket = null;
		}
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && !s.isClosed();
	}

	/** @return the next line, waiting for it; null once the connection is lost */
	public String readLine() {
		return read(0);
	}

	/** @return the next line, or null when none comes within 100 ms or the connection is lost */
	public String pollMessage() {
		return read(100);
	}

	private String read(int timeout) {
		Socket s = socket;
		if (s == null) {
			return null;
		}
		try {
			s.setSoTimeout(timeout);
			for (int c = in.read(); c != -1; c = in.read()) {
				if (c == '\n') {
					String line = pending.toString("UTF-8");
					pending.reset();
					return line;
				}
				pending.write(c);
			}
		} catch (SocketTimeoutException e) {
			return null;
		} catch (IOException e) {
			// Lost: fall through
		}
		disconnect();
		return null;
	}

	public void disconnect() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// Already closed
			}
		}
	}

	/** @return 0, or 2 when the server is full */
	public int joinPublicGame(String name, String playerId) {
		return request("1:" + clean(name) + ":" + clean(playerId));
	}

	/** @return 0, 2 when the server is full or 17 when the game name is in use */
	public int createPrivateGame(String name, String gameName, int slots, String playerId) {
		return request("15:" + clean(name) + ":" + clean(gameName) + ":" + slots + ":"
				+ clean(playerId));
	}

	/** @return 0, 2 when the server is full or 18 when there is no game of that name */
	public int joinPrivateGame(String name, String gameName, String playerId) {
		return request("16:" + clean(name) + ":" + clean(gameName) + ":" + clean(playerId));
	}

	/** Draws from the pickup pile (top) or the discard pile. */
	public void sendSide(boolean top) {
		send("4:" + (top ? 1 : 0));
	}

	/** Discards the card at pos in the hand's order. */
	public void sendPick(int pos) {
		send("5:" + pos);
	}

	public void sendTurnDone() {
		send("6");
	}

	/** Sends a request and reads the answer code; -1 when the connection is lost. */
	private int request(String line) {
		send(line);
		String answer = readLine();
		try {
			return answer == null ? -1 : Integer.parseInt(answer);
		} catch (NumberFormatException e) {
			disconnect();
			return -1;
		}
	}

	private void send(String line) {
		Socket s = socket;
		if (s == null) {
			return;
		}
		try {
			OutputStream out = s.getOutputStream();
			out.write((line + "\n").getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			disconnect();
		}
	}

	/** Names may hold no field separator or line break. */
	public static String clean(String text) {
		return text == null ? "" : text.replaceAll("[:\r\n]", " ");
	}
}
