package e2;

import java.util.Collections;
import java.util.List;

/**
 * The one source of randomness for the game: dealing, the computer stacks and timings.
 */
public class Random {
	private static final java.util.Random random = new java.util.Random();

	/** @return a number from 0 to bound - 1 */
	public static int nextInt(int bound) {
		return random.nextInt(bound);
	}

	/** @return a number from low to high, both included */
	public static int between(int low, int high) {
		return low + random.nextInt(high - low + 1);
	}

	public static void shuffle(List<?> list) {
		Collections.shuffle(list, random);
	}
}
