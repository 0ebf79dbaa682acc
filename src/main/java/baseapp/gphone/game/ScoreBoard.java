/*
 * Holds leaderboard rows as String arrays in a list, with constants naming each column. get and
 * add catch exceptions, so a bad index gives null instead of throwing.
 */
package baseapp.gphone.game;

import java.util.ArrayList;

public class ScoreBoard {
	private ArrayList<String[]> data_;
	
	/**
	 * Column positions within each row; LENGTH, 12, is the column count.
	 */
	public final static int ID = 0;
	public final static int RANK = 1;
	public final static int UID = 2;
	public final static int NAME = 3;
	public final static int AVATAR = 4;
	public final static int LEVEL = 5;
	public final static int SCORE = 6;
	public final static int COIN = 7;
	public final static int WIN = 8;
	public final static int LOSE = 9;
	public final static int TIE = 10;
	public final static int QUIT = 11;
	public final static int LENGTH = 12;
	
	/**
	 * Keeps the caller's list itself, so later changes to it show here.
	 */
	public ScoreBoard(ArrayList<String[]> data) {
		data_ = data;
	}
	
	public ScoreBoard() {
		data_ = new ArrayList<String[]>();
	}
	
	public String[] get(int i) {
		String[] s = null;
		try {
			s = data_.get(i);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public void add(String[] s) {
		try {
			data_.add(s);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public int count() {
		int i = 0;
		try {
			i = data_.size();
		}
		catch(Exception e) {
		
		}
		return i;
	}
	
	public void clear() {
		data_.clear();
	}
}
