package baseapp.gphone.net;

// Message sequence id, wraps from MAX back to 0
public class MsgId {
	private int id_;
	
	public MsgId(int id) {
		this.id_ = id;
	}
	
	public int getId() {
		return this.id_;
	}
	
	public void setId(int id) {
		id_ = id;
	}
	
	/**
	 * Ids run 0..MAX, so 999 steps to 0.
	 */
	public void next() {
		id_++;
		
		if (id_ > MAX) {
			id_ = 0;
		}
	}  
	
	public static final int MAX = 999;
}
