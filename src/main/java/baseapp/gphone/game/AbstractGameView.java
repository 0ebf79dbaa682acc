/*
 * Abstract Android View that a concrete game board extends. It only passes the context and XML
 * attributes up to View. It declares what a game screen must support: the player's side and the
 * opponent's, whose turn it is, game-over state, a Handler and Manager to report through, and
 * start, reset, stop, win and lose.
 */
package baseapp.gphone.game;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import baseapp.gphone.manager.Manager;

public abstract class AbstractGameView extends View {

	public AbstractGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setIsGameOver(boolean isGameOver);

	public abstract void setSide(int side);

	public abstract int getSide();

	public abstract void setCurrentSide(int side);

	public abstract void setHandler(Handler myHandler);

	public abstract boolean getIsGameOver();

	public abstract void setManager(Manager manager);

	public abstract void resetGame();

	public abstract boolean getIsMyTurn();

	public abstract int getOppSide();
	
	public abstract void stopGame();
	
	public abstract void lose();
	
	public abstract void win();

	public abstract void start();

}
