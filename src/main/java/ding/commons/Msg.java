/*
 * Serializable message made of an int type code, an id that stays -1 until SetId, and a String
 * array payload that is stored and returned as the same array.
 */
package ding.commons;

import java.io.Serializable;

/* 功能說明：實現Serializable的通訊信息對象
 */

public class Msg implements Serializable{
	private int mId;
	private int mType;
	private String[] mValue;
	
	public Msg(int type, String[] value){
		mId		=	-1;
		mType	=	type;
		mValue	=	value;
	}
	
	public void SetId(int id){
		mId = id;
	}
	
	public int GetId(){
		return mId;
	}
	
	public int GetType(){
		return mType;
	}
	
	/**
	 * A null payload gives null here and 0 from GetLength; a negative position fails at the array
	 * access.
	 */
	public String GetMsgStringAt(int position){
		if (mValue == null) {
			return null;
		} else if (position < mValue.length) {
			return mValue[position];
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}
	
	public int GetLength() {
		if (mValue == null) {
			return 0;
		} else {
			return mValue.length;
		}
	}
	
	public String[] GetMsgStrings() {
		return mValue;
	}
}
