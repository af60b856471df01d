package app.highscores;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import app.net.Connection;
import game.NamePair;

/**
 * The best online players, as the game server keeps them: the players' wins in the games it
 * judged. Each call asks the server over a connection of its own.
 */
public class HighscoreTable {
	/**
	 * @return 50 rows of name and score, best first; rows past the known players hold ""
	 */
	public NamePair[] getEntries() throws IOException {
		String[] parts = ask("20");
		NamePair[] entries = new NamePair[50];
		for (int i = 0; i < entries.length; i++) {
			int k = 1 + 2 * i;
			entries[i] = k + 1 < parts.length
					? new NamePair(parts[k], parts[k + 1]) : new NamePair("", "");
		}
		return entries;
	}

	/**
	 * @return the player's place, 1 for the best; equal scores share a place
	 */
	public int getRank(String playerId) throws IOException {
		return Integer.parseInt(ask("22:" + Connection.clean(playerId))[1]);
	}

	/** Sends one request line and splits the answer line. */
	private static String[] ask(String request) throws IOException {
		try (Socket socket = Connection.open()) {
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			out.write((request + "\n").getBytes("UTF-8"));
			out.flush();
			InputStreamReader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
			String line = new BufferedReader(in).readLine();
			if (line == null) {
				throw new IOException("No answer from the game server");
			}
			return line.split(":", -1);
		}
	}
}
