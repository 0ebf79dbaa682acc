/*
 * Builds a room record from a string array of fields. It keeps the room's name, id, type label,
 * player counts, host, password flag and numeric state, with setters only for host and state. The
 * constructor maps the type code to a localized label and a timer index. getRoomStateString turns
 * the state code into a short status word.
 */
package connect4.gphone.game;

import baseapp.gphone.main.BaseApp;

import connect4.gphone.main.R;

public class GameRoom
{
	public static final int WAITING = 0x3000;
	public static final int READY = 0x3003;
	public static final int STARTED = 0x3005;
	public static final int QUIT = 0x3007;
	public static final int OVER = 0x3009;
	private String name_;
	private String id_;
	private String maxPlayerNum_;
	private String currentPlayerNum_;
	private String pw_;
	private String host_;
	private boolean hasPW_;
	private String type_;
	private int state_;
	private boolean isTimed_;
	private int timerId_;
	public GameRoom(String []room) {
		// The array must hold at least nine entries, or this constructor throws; index 3 is not
		// read.
		name_ = room[0];
		id_ = room[1];
		type_ = room[2];
        // The type code decides the timer: empty means untimed, "1" gives timer index 0 and "2"
        // gives index 1. Any other code keeps the raw string as the type and leaves isTimed_ false
        // and timerId_ 0.
        if(type_.equals("")){
        	type_ =BaseApp.getResString(R.string.game_room_type0);
        	isTimed_ = false;
        }
        else if(type_.equals("1")){
        	type_ =BaseApp.getResString(R.string.game_room_type1);
        	timerId_ = 0;
        	isTimed_ = true;
        }
        else if(type_.equals("2")){
        	type_ =BaseApp.getResString(R.string.game_room_type2);
        	timerId_ = 1;
        	isTimed_ = true;
        }           
		maxPlayerNum_ = room[4];
		currentPlayerNum_ = room[5];
        host_ = room[6];
        // Only "y" and "n" set the flag; any other value leaves hasPW_ false.
        if (room[7].equals("y") )//if has password 
        	hasPW_ = true;
        else if(room[7].equals("n") ) 
        	hasPW_ = false;
        // Index 8 must parse as an int, or the constructor throws.
        state_ = Integer.parseInt(room[8]);
	}
	
	public String getRoomStateString(){
		String s = ""; 
		// QUIT and OVER both show as "Ending"; a state outside the five constants returns the
		// empty string.
		switch(state_){
			case WAITING:s="Waiting";break;
			case READY:s="Ready";break;
			case STARTED:s="Gaming";break;
			case QUIT:s="Ending";break;
			case OVER:s="Ending";break;
		}
		return s;
	}
	
	
	
	public boolean hasPW(){
		return hasPW_;
	}
	public String getName(){
		return name_;
	}
	public String getId(){
		return id_;
	}
	public String getType(){
		return type_;
	}
	public String getPW(){
		return pw_;
	}
	public String getCurrentPlayerNumber(){
		return currentPlayerNum_;
	}
	public String getMaxPlayerNumber(){
		return maxPlayerNum_;
	}
	public void setHost(String host){
		this.host_ = host;
	}
	public String getHost(){
		return host_;
	}
	public void setState(int state){
		this.state_ = state;
	}
	public int getState(){
		return state_;
	}
	
	public boolean isTimed(){
		return   isTimed_;
	}
	
	public int getTimerId(){
		return timerId_;
	}
}
