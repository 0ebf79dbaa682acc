/*
 * Holds one move as a side and a column, and converts it to and from a two-string array of side
 * then column for sending.
 */
package connect4.gphone.game;

public class Move
{
	private int col_;
	private int piece_;
	public final static int MOVE_STRING_ARRAY_LENGTH = 2;
	
	public Move(int side, int c) {
		col_ = c;
		piece_ = side;
	}
	
	public String[] toStringArray(){
		// Index 0 carries the side and index 1 the column, the order the array constructor reads
		// back.
		String []s = new String[MOVE_STRING_ARRAY_LENGTH];
		s[0] = new StringBuilder().append(piece_).toString();
		s[1] = new StringBuilder().append(col_).toString();
		return s;
	}
	
	public Move(String []move){
		// An array of any other length leaves both fields at 0.
		if(move.length == MOVE_STRING_ARRAY_LENGTH){
			piece_ = Integer.parseInt(move[0]);
			col_ = Integer.parseInt(move[1]);
		}
	}
	
	public int column() {
		return col_;
	}
	
	public int piece() {
		return piece_;
	}
	
	/** Return a "readable" version of the move (for debugging). */
	public String toString() {
		return "[Col: " + col_ + ", Piece: " + piece_ + "]";
	}
}
