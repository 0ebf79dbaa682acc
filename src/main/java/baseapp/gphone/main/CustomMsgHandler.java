package baseapp.gphone.main;

import android.os.Message;

//Interface for handling messages
public abstract class CustomMsgHandler {
	/**
	 * Called with each message routed to this handler.
	 */
	public abstract void handleMessage(Message msg);
}
