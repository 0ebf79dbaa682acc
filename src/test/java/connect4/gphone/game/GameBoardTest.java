/*
 * Tests the Connect Four board through its public calls only: each case drops pieces as (piece,
 * column) pairs, either through play or through direct makeMove calls, then checks wins, stacking,
 * refused columns and reset.
 */
package connect4.gphone.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameBoardTest {

	/**
	 * Pairs are applied in argument order, so that order fixes how each column stacks.
	 */
	private static GameBoard play(int... moves) {
		// moves are (piece, column) pairs
		GameBoard board = new GameBoard();
		for (int i = 0; i < moves.length; i += 2)
			board.makeMove(new Move(moves[i], moves[i + 1]));
		return board;
	}

	@Test
	public void fourInARowWinsInEachDirection() {
		assertTrue(play(0, 0, 0, 1, 0, 2, 0, 3).hasWon(0));
		assertTrue(play(1, 4, 1, 4, 1, 4, 1, 4).hasWon(1));
		// rising diagonal from (0,0) to (3,3)
		assertTrue(play(0, 0, 1, 1, 0, 1, 1, 2, 1, 2, 0, 2, 1, 3, 1, 3, 1, 3, 0, 3).hasWon(0));
		// falling diagonal from (3,0) to (0,3)
		assertTrue(play(1, 0, 1, 0, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 1, 2, 0, 2, 0, 3).hasWon(0));
	}

	@Test
	public void threeInARowOrOtherPieceDoesNotWin() {
		GameBoard board = play(0, 0, 0, 1, 0, 2, 1, 3);
		assertFalse(board.hasWon(0));
		assertFalse(board.hasWon(1));
	}

	@Test
	public void piecesStackFromTheBottomAndAFullColumnIsRefused() {
		GameBoard board = new GameBoard();
		for (int r = 0; r < 6; r++) {
			assertTrue(board.isDroppable(2));
			// makeMove returns the landing row, counted from 0 at the bottom; pieces alternate, so
			// row 5 holds piece 1.
			assertEquals(r, board.makeMove(new Move(r % 2, 2)));
		}
		assertEquals(1, board.pieceAt(5, 2));
		assertEquals(-1, board.pieceAt(0, 3));
		assertFalse(board.isDroppable(2));
		// Index 7 is one past the last column and is refused, just as a full column is.
		assertFalse(board.isDroppable(7));
	}

	@Test
	public void fullBoardHasNoPossibleColumnAndSetUpEmptiesIt() {
		GameBoard board = new GameBoard();
		for (int c = 0; c < 7; c++)
			for (int r = 0; r < 6; r++)
				board.makeMove(new Move((r + c / 2) % 2, c));
		assertEquals(-1, board.getOnePossibleCol());
		board.setUpGame();
		// Once setUpGame empties the board, column 0 is the first open column reported.
		assertEquals(0, board.getOnePossibleCol());
		assertEquals(-1, board.pieceAt(0, 0));
	}
}
