/*
 * Holds two strings in public mutable fields, set by the constructor.
 */
package game;

public class NamePair {
	public String first;
	public String second;
	public NamePair(String one, String two) {
		first = one;
		second = two;
	}
}
