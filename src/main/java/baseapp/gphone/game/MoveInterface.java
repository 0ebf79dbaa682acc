/*
 * Game move contract: round-trips a move through a String array.
 */
package baseapp.gphone.game;

public interface MoveInterface {
	public String[] toStringArray();
	public void setMove(String[] in);
	public String toString();
}
