/*
 * One page of high scores: parallel names and scores, plus the player's own rank.
 */
package unnamed;

public final class Packet {

	public int count;

	public String[] names;

	public int[] scores;

	public int ownRank;

}
