/*
 * Draws a Connect Four board scaled to the view width and turns a touch into a drop in a column.
 * Each local move is reported to a handler and a manager before the turn is passed on. Moves run
 * under a lock flag: selfNotify unlocks the board for the local player. Then doMakeMove, or a
 * timed-out GameTimeOutTask, takes the lock, plays one piece, and either ends the game on a win or
 * a full board or notifies the other side. Sides arrive offset by 65536 and are stored as 0 or 1,
 * which also index the piece bitmaps. In timed games one timer forces a move after mInterval
 * milliseconds, and a second reports the time left each second.
 */
package connect4.gphone.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import baseapp.gphone.debug.D;
import baseapp.gphone.game.AbstractGameView;
import baseapp.gphone.manager.Manager;

import connect4.gphone.main.R;

import ding.commons.MsgDict;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class GameView extends AbstractGameView {


    private Handler mHandler;
    private Timer mGameTimeOut;
    private Timer mGameTimeOutUpdate;
    private int mInterval;
    /**
     * Width in pixels the bitmaps are laid out for; the screen width divided by this gives scale_.
     */
    private static final int BOARD_WIDTH = 320;
    private static final int CELL_WIDTH = 46;
    private Manager manager_;
    private float scale_;
    private int screenWidth_;
    private int screenHeight_;

    /**
     * the width of the cell, measured in pixels
     */
    private int cellWidth = CELL_WIDTH;

    private int lastMoveCol;
    private int lastMoveRow;

    private Paint lastMovePaint_;

    /**
     * currentSide_ is whose turn it is and side_ is the local player; both are stored without the
     * 65536 offset.
     */
    private int currentSide_;
    private int side_;
    private boolean isGameOver ;
    private Bitmap[] pieceBmps = new Bitmap[2];
    private Bitmap bgBitmap_;

    /**
     * When the board is locked, touches are ignored and a cover is drawn
     * over the board.
     */
    private boolean isLocked_;

    private Bitmap coverBitmap_;
    private GameBoard board_;
    private boolean isTimed = false;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void notifyHandler(int type, Object obj) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    public void setTimed(boolean t) {
        isTimed = t;
    }

    public void setTimerInterval(int i) {
        mInterval = i;
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so each start builds a new Timer; the
     * task fires once, mInterval milliseconds later.
     */
    public void startTimeOutTimer() {
        if (isTimed) {
            mGameTimeOut = new Timer();
            mGameTimeOut.schedule(new GameTimeOutTask(), mInterval);
        }
    }

    public void startTimeOutUpdateTimer() {
        if (isTimed) {
            mGameTimeOutUpdate = new Timer();
            // First report comes after 500 ms, then one every 1000 ms until stopped.
            mGameTimeOutUpdate.schedule(new GameTimeOutUpdateTask(), 500, 1000);
        }
    }

    public void stopTimeOutTimer() {
        if (mGameTimeOut != null)
            mGameTimeOut.cancel();
    }

    public void stopTimeOutUpdateTimer() {
        if (mGameTimeOutUpdate != null)
            mGameTimeOutUpdate.cancel();
    }

    private void initialize() {
        lastMovePaint_ = new Paint();
        lastMovePaint_.setColor(0xff0000ff);
        lastMovePaint_.setStyle(Paint.Style.STROKE);
        lastMovePaint_.setStrokeWidth(3.0f);

        this.setFocusable(true);
        this.requestFocus();

        this.setClickable(true);

        // The board starts locked and over, so nothing moves until selfNotify unlocks it;
        // resetGame below then marks the game as not over.
        isLocked_ = true;
        isGameOver = true;
        mGameTimeOut = new Timer();
        mGameTimeOutUpdate = new Timer();
        //treat the colors in -50 to -100 range as not a color
        currentSide_ = -100;
        side_ = -50;

        board_ = new GameBoard();
        resetGame();


    }


    /**
     * Uses the board's chosen free column for the local side. Returns null when no column can take
     * a piece, which GameTimeOutTask treats as no move.
     */
    public Move getOnePossibleMove() {
        int col = board_.getOnePossibleCol();
        if (col == -1)
            return null;

        return new Move(side_, col);
    }

    /**
     * Clears the last-move marker and stops both timers but leaves isLocked_ as it is.
     */
    public void resetGame() {
        board_.setUpGame();

        lastMoveCol = -1;
        lastMoveRow = -1;
        isGameOver = false;
        stopTimeOutTimer();
        stopTimeOutUpdateTimer();
        invalidate();
    }

    public boolean getIsGameOver() {
        return isGameOver;
    }

    public void setIsGameOver(boolean isGO) {
        isGameOver = isGO;
    }

    public void setSide(int side) {
        // Strips the 65536 offset, so setSide(65537) stores 1, which picks the yellow bitmap;
        // anything outside 0 or 1 is only logged.
        side_ = side - 65536;
        if (side_ < 0 || side_ > 1)
            Log.e("Error in setSide", "");
    }

    @Override
    public int getSide() {
        return side_ + 65536;
    }

    public void setCurrentSide(int side) {
        currentSide_ = side - 65536;
    }

    public boolean getIsMyTurn() {

        if (board_ == null) {
            return false;
        }

        return (currentSide_ == side_);

    }

    private void doClickSquare(int col) {
        //Ignore columns that can't take another piece
        if (!board_.isDroppable(col))
            return;

        doMakeMove(new Move(side_, col));
    }

    private boolean doMakeMove(Move move) {
        // Tests and sets the lock in one synchronized step so a touch and the timeout task cannot
        // both play; the loser of the race returns without moving.
        synchronized (this) {
            if (isLocked_) {
                return false;
            }
            isLocked_ = true;
        }
        // makeMove gives the row the piece landed in, kept with the column for the marker drawn in
        // onDraw.
        lastMoveRow = board_.makeMove(move);
        lastMoveCol = move.column();
        invalidate();
        notifySelfMove(move);
        isLocked_ = true;
        // Timers stop before the outcome checks, so a timeout cannot fire after the move is made.
        stopTimeOutTimer();
        stopTimeOutUpdateTimer();
        //Check the new board if Game over
        if (board_.hasWon(side_)) {
            this.isGameOver = true;
            manager_.endGame(getSide());
            return false;
        }
        if (board_.getOnePossibleCol() == -1) {
            isGameOver = true;
            manager_.endGame(MsgDict.S_TIE);
            return false;
        }
        // Hands the turn to the other side with the offset restored: side_ 0 gives 1 + 65536 =
        // 65537.
        manager_.notifyNext((byte) (1 - side_) + 65536);
        return false;
    }

    private void notifySelfMove(Move move) {
        // The same string array goes to the UI handler as C_MOVE and to the manager for sending
        // on.
        notifyHandler(MsgDict.C_MOVE, move.toStringArray());
        manager_.clientPut(move.toStringArray());
    }

    /**
     * Places the opponent's piece and redraws only; locking and end-of-game checks are left to
     * other calls.
     */
    public void receiveServerMove(Move move) {
        lastMoveRow = board_.makeMove(move);
        lastMoveCol = move.column();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawARGB(100, 0x33, 0x66, 0xff);

        // Row 0 is drawn at the bottom: with cellWidth 46, row 0 gets y = 5 * 46 = 230 and row 5
        // gets y = 0.
        for (int r = 0; r < GameBoard.ROWS; r++) {
            for (int c = 0; c < GameBoard.COLS; c++) {
                int x = c * cellWidth;
                int y = (5 - r) * cellWidth;

                if (board_.pieceAt(r, c) != -1) {
                    canvas.drawBitmap(pieceBmps[board_.pieceAt(r, c)], x, y,
                            null);
                }

            }
        }

        // The board image is drawn after the pieces, so it lies on top of them.
        canvas.drawBitmap(bgBitmap_, 0, 0, null);
        {
            int x = lastMoveCol;
            int y = 5 - lastMoveRow;

            // lastMoveCol is -1 after resetGame, so no marker is drawn until a move is made; the
            // marker is a 2-pixel circle at the cell's center.
            if (lastMoveCol >= 0) {
                canvas.drawCircle((x + 0.5f) * cellWidth,
                        (y + 0.5f) * cellWidth, 2.0f, lastMovePaint_);
            }
        }

        // A locked board gets a dark wash with the cover image centered on the view.
        if (isLocked_) {
            canvas.drawARGB(100, 0, 0, 0);
            canvas.drawBitmap(coverBitmap_,
                    (screenWidth_ - coverBitmap_.getWidth()) / 2,
                    (screenHeight_ - coverBitmap_.getHeight()) / 2, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isLocked_) { // the board ignores touches while locked
            return super.onTouchEvent(ev);
        }
        
        // Only a touch down selects a column
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The column comes from x after a 2-pixel offset: x = 100 with cellWidth 46 gives
                // 98 / 46 = 2. doClickSquare still rejects columns the board cannot take.
                int c = (int) ((x - 2.0f) / cellWidth);

                if (c >= 0 && c < 8) {
                    doClickSquare(c);
                }

                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth_ = w;
        screenHeight_ = h;
        // Bitmaps and cellWidth depend on the width, so they are rebuilt on every size change.
        fillBitmaps();
    }

    private void fillBitmaps() {
        Matrix m = new Matrix();
        scale_ = (float) screenWidth_ / (float) BOARD_WIDTH;
        m.setScale(scale_, scale_);
        // Integer scaling: on a 480-pixel screen scale_ is 1.5 and 46 becomes 69. Runs on every
        // size change, each time from the unscaled width.
        cellWidth = (int) (CELL_WIDTH * scale_);

        for (int i = 0; i < 2; i++) {
            Bitmap b = decodeRaw(getImageResource(i));
            // The matrix scales each decoded image by scale_ with filtering.
            pieceBmps[i] = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        }

        Bitmap b = decodeRaw(R.drawable.game_board);
        bgBitmap_ = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);

        b = decodeRaw(R.drawable.board_cover);
        coverBitmap_ = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);

    }

    /** Decodes a raw image resource at its own size and closes its stream. */
    private Bitmap decodeRaw(int id) {
        InputStream in = getResources().openRawResource(id);
        Bitmap b = BitmapFactory.decodeStream(in);
        try { in.close(); } catch (IOException e) { }
        return b;
    }

    /**
     * Index 0 is red and 1 is yellow, matching side_; other values give 0.
     */
    private static int getImageResource(int i) {
        if (i == 0) {
            return R.drawable.red;
        } else if (i == 1) {
            return R.drawable.yellow;
        }

        return 0;
    }

    @Override
    public int getOppSide() {
        return 0;
    }

    /**
     * Unlocks the board for the local player and, in a timed game not yet over, starts the
     * countdown to a forced move.
     */
    public void selfNotify() {
        isLocked_ = false;
        if (isTimed && !getIsGameOver())
            startTimeOutTimer();
        invalidate();
    }

    @Override
    public void setManager(Manager manager) {
        manager_ = manager;
    }

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;

    }

    @Override
    public void stopGame() {

    }

    @Override
    public void lose() {

    }

    @Override
    public void start() {

    }

    @Override
    public void win() {


    }

    public boolean getIsLocked() {
        return isLocked_;
    }

    public void setIsLocked(boolean isLocked) {
        isLocked_ = isLocked;
    }

    private class GameTimeOutTask extends TimerTask {
        /**
         * Runs on the timer thread; 39264 is sent to the handler only when doWork took its turn.
         */
        public void run() {
            //DO the work when time out
            boolean timeout = doWork();
            if (timeout)
                notifyHandler(39264, null);
        }

        /**
         * make one possible move, notify the next player
         * if IsLocked_ is true, return without do any job
         *
         * @return if not lock, always return true;
         */
        public boolean doWork() {
            // Locks the view, as doMakeMove does, so a touch and a timeout cannot both move.
            synchronized (GameView.this) {
                if (isLocked_) {
                    return false;
                }
                isLocked_ = true;
            }

            // A null move skips placing a piece but still runs the end checks and passes the turn.
            Move move = getOnePossibleMove();
            if (move != null) {
                D.i("DoWork", "Move:" + move.toString());
                lastMoveRow = board_.makeMove(move);
                lastMoveCol = move.column();
                // Uses postInvalidate rather than invalidate because this runs off the UI thread.
                postInvalidate();
                notifySelfMove(move);
            }

            /******** checking to see if the game is over ***********/

            if (board_.hasWon(side_)) {
                isGameOver = true;
                manager_.endGame(getSide());
                return true;
            }
            if (board_.getOnePossibleCol() == -1) {
                isGameOver = true;
                manager_.endGame(MsgDict.S_TIE);
                return true;
            }

            manager_.notifyNext((byte) (1 - side_) + 65536);
            return true;
        }
    }

    private class GameTimeOutUpdateTask extends TimerTask {
        /**
         * n takes mInterval when the task is created, and each tick subtracts 1000 and clamps at
         * 0. With mInterval 30000, the first report, at 500 ms, sends 29000.
         */
        private int n = mInterval;

        public void run() {
            n = n - 1000;
            if (n <= 0) n = 0;
            notifyHandler(39253, n);
        }

    }
}
