/*
 * Holds four shared static int arrays, which stay null until some code assigns them.
 */
package unnamed;

public final class IntTables {

	public static int[] intTableB;

	public static int[] intTableA;

	public static int[] intTableC;

	public static int[] intTableD;

}
