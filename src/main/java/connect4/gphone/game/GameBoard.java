package connect4.gphone.game;

/**
 * The Connect Four rules: a board of six rows by seven columns, row 0 at the bottom. A cell holds
 * -1 when empty, else the piece (0 or 1) dropped into it.
 */
public class GameBoard {
	public static final int ROWS = 6;
	public static final int COLS = 7;

	/**
	 * Indexed [row][col], with row 0 at the bottom.
	 */
	private int[][] cells_ = new int[ROWS][COLS];

	public GameBoard() {
		setUpGame();
	}

	public void setUpGame() {
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				cells_[r][c] = -1;
	}

	public boolean isDroppable(int col) {
		// A column takes a piece while its top cell is empty; a column out of range gives false
		// instead of throwing.
		return col >= 0 && col < COLS && cells_[ROWS - 1][col] == -1;
	}

	/**
	 * Drops the move's piece into its column and returns the row it lands in.
	 */
	public int makeMove(Move move) {
		// The column is not checked: a column out of range throws, and a full column returns -1
		// and leaves the board as it was.
		int col = move.column();
		for (int r = 0; r < ROWS; r++) {
			if (cells_[r][col] == -1) {
				cells_[r][col] = move.piece();
				return r;
			}
		}
		return -1;
	}

	public int pieceAt(int row, int col) {
		return cells_[row][col];
	}

	/**
	 * @return a column that can still take a piece, or -1 when the board is full
	 */
	public int getOnePossibleCol() {
		for (int c = 0; c < COLS; c++)
			if (isDroppable(c))
				return c;
		return -1;
	}

	/**
	 * @return true when the piece has four in a row across, up or on either diagonal
	 */
	public boolean hasWon(int piece) {
		// Right, up, up-right and up-left. Every line is scanned from each of its cells in one
		// direction, which covers the opposite directions as well.
		int[][] directions = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				for (int[] d : directions)
					if (countFrom(r, c, d[0], d[1], piece) >= 4)
						return true;
		return false;
	}

	/**
	 * Counts equal cells from (r, c) inclusive until an edge or another value is reached; for
	 * example, pieces at (0,0) through (0,3) give 4 from (0,0) with step (0,1). For piece -1 it
	 * counts empty cells, so hasWon(-1) is true on a fresh board.
	 */
	private int countFrom(int r, int c, int dr, int dc, int piece) {
		int n = 0;
		while (r >= 0 && r < ROWS && c >= 0 && c < COLS && cells_[r][c] == piece) {
			n++;
			r += dr;
			c += dc;
		}
		return n;
	}
}
