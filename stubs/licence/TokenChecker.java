package licence;

/**
 * Stand-in for the licence server's token check, which can't be had here. It always refuses:
 * check answers 1 for every token.
 */
public class TokenChecker {
	public int check(String token) {
		return 1;
	}
}
