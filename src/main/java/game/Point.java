package game;

/**
 * A pair of integer coordinates
 */
class Point {
	/** X coordinate */
	int x;
	/** Y coordinate */
	int y;
}
