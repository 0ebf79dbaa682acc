/*
 * Keeps one object-stream connection to the game server and runs two threads over it: this thread
 * reads incoming messages and checks their order, and an inner send thread drains an outgoing
 * queue. add numbers each outgoing message, and messages stay in msgList_ after sending, with
 * sendIndex_ marking the first unsent one; confirmLastCorrectSendId and cleanMsgList trim or
 * rewind that queue. Incoming messages must match readMsgId_, and periodic ACKs or a single NAK
 * report the last good id back. initializeSocket must succeed before any thread starts, and stream
 * errors end in shutdownSelf, which asks the manager to reconnect or else logs out.
 */
package baseapp.gphone.net;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.debug.D;
import baseapp.gphone.manager.Manager;

import ding.commons.Msg;
import ding.commons.MsgDict;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.LinkedList;

public class CoreSocketThread extends Thread {
	private Socket socket_;
	private ObjectInputStream in_;
	private ObjectOutputStream out_;
	private Object sendLock = new Object();
	private LinkedList<Msg> msgList_ = null;
	private volatile boolean isRunning_ = false;
	/**
	 * Set after a NAK so that further out-of-order messages are dropped silently until an in-order
	 * one clears it.
	 */
	private boolean isMsgIdResyncInProgress_ = false;
	private MsgId readMsgId_ = new MsgId(0);
	private MsgId sendMsgId_ = new MsgId(0);
	/**
	 * Index in msgList_ of the next message to send; entries before it were sent but not yet
	 * confirmed. It is changed only under the msgList_ lock.
	 */
	private int sendIndex_ = 0;
	
	private Manager core_;
	
	public CoreSocketThread(Manager core) {
		this.msgList_ = new LinkedList<Msg>();
		this.isRunning_ = true;
		this.core_ = core;
	}
	
	public boolean initializeSocket() {
		boolean result = false;
		
		try {
			socket_ = new Socket();
			socket_.connect(new InetSocketAddress("backend.example", BaseConfig.GAME_SERVER_PORT), 5000);
			// The output stream is created first because the ObjectInputStream constructor blocks
			// until the peer's stream header arrives.
			out_ = new ObjectOutputStream(socket_.getOutputStream());
			in_ = new MsgInputStream(socket_.getInputStream());
			result = true;
		}
		catch (Exception error) {
			error.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Only starts the threads; initializeSocket must already have succeeded, or the streams are
	 * null.
	 */
	public void startup() {
        new SendThread().start();
        this.start();
	}
	
	/**
	 * Connects without starting any thread, so readSpecificMsgOrTimeout can read synchronously
	 * before start or startSendThread is called.
	 */
	public boolean startupWithNoSendReadThread() {
		return this.initializeSocket(); 
	}
	
	public void startSendThread() {
		new SendThread().start();
	}
	
	private class SendThread extends Thread {
		@Override
		public void run() {	
			while (isRunning_) {
				Msg msg = null;
				
				synchronized (msgList_) {
					while (msgList_.size() <= sendIndex_ && isRunning_) {
						try {
							msgList_.wait();
						} catch (InterruptedException e) {				
						}
					}

					try {
						// After a shutdown wakeup the list may be empty, so get throws, msg stays
						// null and the outer loop exits on isRunning_.
						msg = msgList_.get(sendIndex_);
						sendIndex_++;
					}
					catch (Exception error) {
						msg = null;
					}
				}
				
				// The send runs outside the msgList_ lock so add is not held up by network writes.
				if (msg != null) {
					try {
						doSend(msg);	
						D.i("Send:" + Manager.getMsgContent(msg), "SendIndex:" + sendIndex_);
					}
					catch (Exception error) {
						D.i("DC Detected!", "SendThread");
						shutdownSelf();
					}
				}
			}
		}//end run
	}//end class
	
	
	@Override
	public void run() {
		Msg msg = null;
		int correctReadCount = 0;
		
		while (isRunning_) {
			// Logic:
			// 1. read msg
			// 2. Confirm server-send sequence
			// a. If msgId == readMsgId_, read -> OK
			// b. If msgId < readMsgId_, ignore, unless the id has wrapped around past MsgId.MAX
			// c. msgId wrapped around -> sync problem
			// d. msgid > readMsgId_, sync problem
			// 
			
			Msg outMsg = null;
			try {
				msg = (Msg)in_.readObject();
				
				D.i("Read:", Manager.getMsgContent(msg));
				
				// Id -1 marks an unsequenced control message, which bypasses the order check and
				// the counters.
				if (msg.GetId() == -1) {
					core_.notifyHandler(msg);	
				}
				else if (msg.GetId() == readMsgId_.getId()) {
					isMsgIdResyncInProgress_ = false;
					correctReadCount++;
										
					// Every 21st in-order message sends an ACK with flag 1 carrying the id just
					// received, before readMsgId_ advances.
					if (correctReadCount > 20) {
						// send a ACK
						outMsg = new Msg(MsgDict.C_LAST_CORRECT_SEND_ID, new String[] {readMsgId_.getId()+"", "1"});
						outMsg.SetId(-1);
						
						doSend(outMsg);
						
						correctReadCount = 0;
					}
					
					readMsgId_.next();
					core_.notifyHandler(msg);	
				}
				else if (msg.GetId() <= readMsgId_.getId() && !(msg.GetId() < 499 && readMsgId_.getId() > 499)) {				
					// ignore it
				}
				else if (isMsgIdResyncInProgress_) {
					// do nothing, waiting for resync
				}
				else {
					// resync problem, send an NAK
					isMsgIdResyncInProgress_ = true;
					
					// A NAK with flag 0 names the id still expected; only one is sent per resync.
					outMsg = new Msg(MsgDict.C_LAST_CORRECT_SEND_ID, new String[] {readMsgId_.getId()+"", "0"});
					outMsg.SetId(-1);
					doSend(outMsg);
				}
			
			}
			catch (Exception error) {
				error.printStackTrace();
				D.i("DC Detected!", "ReadThread");
				shutdownSelf();
			}
		}
	}
	
	/**
	 * Reads one object within time milliseconds, then restores blocking reads. A timeout, an error
	 * or another type returns null, and that other message is consumed.
	 */
	public Msg readSpecificMsgOrTimeout(int msgType, int time) {
		Msg msg = null;
		
		try {
			this.socket_.setSoTimeout(time);
			msg = (Msg)in_.readObject();
		}
		catch (Exception error) {
			error.printStackTrace();
		}
		
		try {
			this.socket_.setSoTimeout(0);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		
		if (msg != null && msg.GetType() == msgType) {
			return msg;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Only the first caller tears down. In the logout branch isRunning_ is already false, so
	 * disconnect only logs out and drops core_.
	 */
	public synchronized void shutdownSelf() {
		if (this.isRunning_) {
			this.isRunning_ = false;
			
			synchronized(msgList_) {
				msgList_.notify();
			}
			
			try {
				out_.close();
				in_.close();
				socket_.close();
			}
			catch (Exception error) {
			}
			
			if (core_ != null && core_.getIsRunning() && core_.getIsAuthenticated()) {
				// reconnect sockets
				core_.reconnectSocket();
			}
			else {
				this.disconnect();
			}
		}
	}
	
	/**
	 * Searches back from sendIndex_-1 for the server's last correct id and removes everything
	 * before it. Example: ids 10 to 15, sendIndex_ 6, id 12 at i 2; after 10 and 11 go, flag 0
	 * sets sendIndex_ to 0 and resends 12 to 15, while flag 1 sets it to 4, the same unsent spot.
	 * An id that is not found logs out.
	 */
	public void confirmLastCorrectSendId(int lastCorrectSentId, int flag) {
		int i = 0;
		Msg msg = null;

		D.i("confirmLastCorrectSendId" + (flag == 1 ? "REGULAR" : "DISMATCH"), "STARTED===============");
		
		synchronized (msgList_) {
			
			D.i("ConfirmLastCorrectSendId MySendId:" + sendMsgId_.getId() + " LastSendId:" + lastCorrectSentId, 
					"SendIndex:" + sendIndex_);
			
			if (msgList_.size() == 0) {
				// no action	
				sendIndex_ = 0;
				return;
			}
			else if (sendIndex_ == 0 && msgList_.get(sendIndex_).GetId() == lastCorrectSentId) {
				// no action	
				return;
			}
			else {
				// search for the exact msg in the sent queue
				for (i = sendIndex_-1; i >= 0; i--) {
					D.i("ConfirmLastCorrectSendId:" + i, Manager.getMsgContent(msgList_.get(i)));
					
					if (msgList_.get(i).GetId() == lastCorrectSentId) {
						msg = msgList_.get(i);
						break;
					}
				}

				if (msg == null) {
					// Client problem, msg with this id not found, should force re-login
					D.e("ConfirmLastCorrectSendId:", "Msg with id not found");
					this.disconnect();
					return;
				}
				else {
					// clean all the previous msgs in list 
					Msg head = msgList_.getFirst();
					// Compares references; msg is in the list, so the loop stops at it.
					while (head != msg) {
						msgList_.removeFirst();
						head = msgList_.getFirst();
					}
					
					if (flag == 0) {
						// mismatch found when setting up socket
						sendIndex_ = 0;
					}
					else if (flag == 1) {
						// regular mismatch, start sending from head
						sendIndex_ -= i; // send all the rest msgs after confirmation
					}
	
					D.i("ConfirmLastCorrectSendId NewSendIndex", sendIndex_ + "");
				}
			}
		}// end of synchronized block
		
		D.i("confirmLastCorrectSendId", "FINISHED===============");
	}
	
	public void add(Msg msg) {
		if (msgList_ != null) {
			synchronized(msgList_) {
				// Ids are assigned under the lock, so they rise in list order and wrap after
				// MsgId.MAX.
				msg.SetId(this.sendMsgId_.getId());// attach the msgid
				sendMsgId_.next();
				msgList_.addLast(msg);
				msgList_.notify();
			}
		}
	}
	
	public void doSend(Msg msg) throws Exception {
		synchronized (sendLock) {
			out_.writeObject(msg);
			out_.flush();
			// Resetting also makes a Msg written again after SetId go out in full rather than as a
			// back-reference to its earlier state.
			out_.reset(); // without this, the size explodes!
		}
	}
	
	/**
	 * Closes only the named channel, and other names do nothing; the next read or write on it
	 * fails and leads to shutdownSelf.
	 */
	public void testDC(String channel) {
		if (channel.equals("in")) {
			try {
				in_.close();
			} catch (IOException e) {
			}
		}
		else if (channel.equals("out")) {
			try {
				out_.close();
			} catch (IOException e) {
			}
		}
		else if (channel.equals("socket")) {
			try {
				socket_.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Detaching the manager means a later shutdownSelf cannot reconnect; the queue is emptied and
	 * the streams closed only while still running.
	 */
	public void disconnect() {
		if (core_ != null) {
			core_.logout();
		}
		
		core_ = null;
		
		if (this.isRunning_) {
			this.isRunning_ = false;
			
			if (msgList_ != null) {
				synchronized(msgList_) {
					msgList_.notify();
					msgList_.clear();
				}
			}
	
			try {
				out_.reset();
			}
			catch (Exception error) {
			}
			try {
				in_.close();
				out_.close();
				socket_.close();
			}
			catch (Exception error) {			
			}
		}
	}
	
	public boolean isRunning() {
		return this.isRunning_;
	}
	
	public String getIP() {
		return socket_.getInetAddress().getHostAddress();
	}
	
	/**
	 * Replaces the queue and the send position in one locked step; the Msg objects are shared,
	 * keeping their ids.
	 */
	public void msgList(LinkedList<Msg> msg, int sendIndex) {
		D.i("msgList", "STARTED=========");
		synchronized(msgList_) {
			msgList_.clear();
			
			for (Msg item: msg) {
				msgList_.add(item);
				D.i(Manager.getMsgContent(item), "ADDED");
			}
			this.sendIndex_ = sendIndex;
			
			D.i("msgList", "FINISHED=========");
		}
	}
	
	/**
	 * Later queue changes don't affect the copy, but changes made to a shared Msg do.
	 */
	public LinkedList<Msg> copyMsgList() {
		D.i("copyMsgList", "STARTED=========");
		LinkedList<Msg> copy = new LinkedList<Msg>();
		synchronized (msgList_) {
			for (Msg item: msgList_) {
				copy.add(item);
				D.i(Manager.getMsgContent(item), "RESERVED");
			}
		}
		D.i("copyMsgList", "FINISHED=========");
		return copy;
	}
	
	
	
	/**
	 * Keeps the first message with id lastSentMsgId and renumbers it and the later ones from that
	 * id, dropping earlier ones and the listed chat and update types. Example: ids 7, 8, 9, 10
	 * with 9 a public chat become 8 and 9, and sendMsgId_ becomes 10. If nothing matches, the
	 * queue empties. sendIndex_ is unchanged.
	 */
	public void cleanMsgList(int lastSentMsgId) {
		D.i("cleanMsgList", "STARTED=========");
		synchronized (msgList_) {
			D.i("cleanMsgList", "EXPECT SENT ID:" + lastSentMsgId);
			D.i("cleanMsgList", "MsgList Size:" + msgList_.size());
			
			MsgId tempId = new MsgId(lastSentMsgId);
			boolean hasFound = false;
			LinkedList<Msg> copy = new LinkedList<Msg>();
			for (Msg msg: msgList_) {
				D.i("cleanMsgList:Examining", Manager.getMsgContent(msg) + "----");
				// find msg with msg id lastSentMsgId
				if (!hasFound && msg != null && msg.GetId() == lastSentMsgId) {
					D.i("cleanMsgList:New Head", Manager.getMsgContent(msg));
					hasFound = true;
					msg.SetId(tempId.getId());
					tempId.next();
					copy.add(msg);
				}
				else if (hasFound) {
					// add the rest of the list
					switch(msg.GetType()) {
					case MsgDict.C_GET_ONLINE_USER_LIST:
					case MsgDict.C_GET_GAME_ROOM_LIST:
					case MsgDict.C_PUBLIC_CHAT:
					case MsgDict.C_INGAME_CHAT:
					case MsgDict.C_WHISPER_CHAT:
					case MsgDict.C_CHANGE_SCORE:
					case MsgDict.C_CHANGE_CASH:
					case MsgDict.C_USE_EMO:
					case MsgDict.C_UPDATE_GAME_BOARD: {
						// do nothing, remove these msgs
						D.i("cleanMsgList:Remove", Manager.getMsgContent(msg));
						break;
					}
					default: {
						D.i("cleanMsgList:Change", Manager.getMsgContent(msg));
						msg.SetId(tempId.getId());
						D.i("cleanMsgList:To", Manager.getMsgContent(msg));
						
						tempId.next();
						
						copy.add(msg);
						D.i("cleanMsgList:Add", Manager.getMsgContent(msg));
					}}
				}
			}
			
			sendMsgId_.setId(tempId.getId());
			msgList_.clear();
			for (Msg msg: copy) {
				msgList_.add(msg);
			}
			D.i("cleanMsgList", "MsgList Size:" + msgList_.size());
		}
		D.i("cleanMsgList", "FINISHED=========");
	}
	
	public void msgId(int readId, int sendId) {
		readMsgId_.setId(readId);
		sendMsgId_.setId(sendId);
	}
	
	// query methods to get info from CoreSocket Thread
	public int getReadMsgId() {
		return readMsgId_.getId();
	}
	
	public int getSendMsgId() {
		return sendMsgId_.getId();
	}
	
	public int getSendIndex() {
		// Locked because sendIndex_ changes under the msgList_ lock.
		synchronized(msgList_) {
			return sendIndex_;
		}
	}
	
	/**
	 * disconnect sets this to null, which stops reconnects and further handler calls.
	 */
	public void core(Manager core) {
		this.core_ = core;
	}
}
