/*
 * Drives a request/response loop with a server. Outgoing Operations wait in pending; tick sends
 * the head through a SendThread, resends it after 20 seconds without an answer, gives up after the
 * third timeout, and queues a ping when nothing is pending and the ping time has passed.
 * SendThread calls handleResponse under the ClientCore class lock that tick also holds.
 * handleResponse stores session and token, routes the reply by operation code to the listener,
 * reschedules the ping, dispatches any events the reply carries, and then drops the head so the
 * next request can go. A settings string is kept in a record store.
 */
package de.telbelix.neutron.client;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.ClientListener;

public final class ClientCore
{
	/**
	 * Parameter keys boxed once as Byte, for Operation setParameter and getParameter calls.
	 */
	public final static Byte CODE_0 = new Byte((byte)0);
	public final static Byte CODE_2 = new Byte((byte)2);
	public final static Byte CODE_3 = new Byte((byte)3);
	public final static Byte CODE_4 = new Byte((byte)4);
	public final static Byte CODE_5 = new Byte((byte)5);
	public final static Byte CODE_6 = new Byte((byte)6);
	public final static Byte CODE_8 = new Byte((byte)8);
	public final static Byte CODE_9 = new Byte((byte)9);
	public final static Byte CODE_10 = new Byte((byte)10);
	public final static Byte CODE_11 = new Byte((byte)11);
	public final static Byte CODE_13 = new Byte((byte)13);
	public final static Byte CODE_16 = new Byte((byte)16);
	public final static Byte CODE_17 = new Byte((byte)17);
	public final static Byte CODE_24 = new Byte((byte)24);
	public final static Byte CODE_26 = new Byte((byte)26);
	public final static Byte CODE_30 = new Byte((byte)30);
	public final static Byte CODE_33 = new Byte((byte)33);
	public final static Byte CODE_35 = new Byte((byte)35);
	public final static Byte CODE_38 = new Byte((byte)38);
	public final static Byte CODE_41 = new Byte((byte)41);
	public final static Byte CODE_42 = new Byte((byte)42);
	public final static Byte CODE_44 = new Byte((byte)44);
	public final static Byte CODE_45 = new Byte((byte)45);
	public final static Byte CODE_46 = new Byte((byte)46);
	public final static Byte CODE_48 = new Byte((byte)48);
	public final static Byte CODE_53 = new Byte((byte)53);
	public final static Byte CODE_54 = new Byte((byte)54);
	public final static Byte CODE_55 = new Byte((byte)55);
	public final static Byte CODE_56 = new Byte((byte)56);
	public final static Byte CODE_57 = new Byte((byte)57);
	public final static Byte CODE_58 = new Byte((byte)58);
	public final static Byte CODE_61 = new Byte((byte)61);
	public final static Byte CODE_63 = new Byte((byte)63);
	public final static Byte CODE_66 = new Byte((byte)66);
	public final static Byte CODE_71 = new Byte((byte)71);
	public final static Byte CODE_73 = new Byte((byte)73);	// 0x49
	public final static Byte CODE_74 = new Byte((byte)74);	// 0x4A
	public final static Byte CODE_75 = new Byte((byte)75);	// 0x4B
	public final static Byte CODE_79 = new Byte((byte)79);
	public final static Byte CODE_81 = new Byte((byte)81);
	public final static Byte CODE_82 = new Byte((byte)82);
	public final static Byte CODE_83 = new Byte((byte)83);
	public final static Byte CODE_84 = new Byte((byte)84);
	
    // the only instance of ClientCore
    public static ClientCore instance = new ClientCore();
        
    /**
     * Outgoing Operations; element 0 is the one in flight and leaves only when a reply with
     * messageType other than 5 arrives.
     */
    public static java.util.Vector pending = new java.util.Vector();
	public static SendThread connection = null;
    public static Peer peer = null;
    public static ClientListener listener;
    public static int retryCount;
    public static short sequence;
    public static long elapsed;
    public static short pendingId;
    public static boolean enabled = true;
    public static long sentTime;
    /**
     * True from sendFirst until a reply clears it or tick gives up; while true, tick sends nothing
     * new.
     */
    public static boolean waiting;
    /**
     * Once set, tick returns at once; no method in this class clears it.
     */
    public static boolean gaveUp;

    public static int timeoutMs = 30000;
    public static int shortTimeoutMs = 8000;
    public static int minTimeoutMs = 4000;
    /**
     * Zero turns off the idle backoff in scheduleNext, leaving interval as it is.
     */
    public static int idleThreshold = 0;
    public static int maxInterval = 3;

    public static int currentTimeout = timeoutMs;
    public static boolean pingEnabled = true;
    public static boolean dispatching = true;
    public static int interval = 1;
    public static int idleCount;
    public static long nextPingTime;
    /**
     * While set, the next ping is due minTimeoutMs after a reply instead of currentTimeout times
     * interval.
     */
    public static boolean fastMode;
    public static Hashtable current;
    public static int currentCode;
    public static Operation pingPacket;
    /**
     * Events waiting for dispatch, each a Hashtable whose "Code" entry is a Byte.
     */
    public static Vector queue = new Vector();
    public static Object value;
    
    private ClientCore()
    {
    }
    
    /**
     * While idle, sends the head of pending or queues a ping once it is due. The ping is only
     * queued here and goes out on a later tick. SendThread handles a response under the same class
     * lock, so a response cannot complete the head between the retry check and its resend.
     */
    public static synchronized void tick()
    {
    	if (gaveUp) {
    		return;
    	}
		if (!waiting) {
			synchronized (pending) {
				if (pending.size() > 0) {
					retryCount = 0;
					sendFirst();
				} else if (pingEnabled && nextPingTime < System.currentTimeMillis()) {
					sendPing();
				}
			}
			return;
		}
		// lastResult is -1 until the thread's execute returns and again once that reply is
		// handled, so this measures only replies still outstanding.
		if (waiting && connection.lastResult == -1) {
			elapsed = System.currentTimeMillis() - sentTime;
			// Fixed 20 seconds, independent of timeoutMs. With retryCount starting at 0, timeouts
			// one and two resend the head and the third gives up, so the head is sent three times
			// at most.
			if (elapsed > 20000) {
				retryCount ++;
				if (retryCount < 3) {
					if (connection.busy) {
						// A stopped thread drops whatever reply its running execute later returns,
						// and sendFirst then creates a fresh thread.
						connection.stop();
					}
					sendFirst();
					listener.onStatusChanged(0);
				} else {
					waiting = false;
					gaveUp = true;
					if (connection.busy) {
						connection.stop();
					}
					// 202 is reported when no session id is held, 200 when one is.
					listener.onStatusChanged(peer.sessionId == null ? 202 : 200);
				}
			}
		}
	}
    
    /**
     * Sends the first packet in pending.
     * Called from tick for new requests and for retries.
     */
    private static void sendFirst() {
    	waiting = true;
    	sentTime = System.currentTimeMillis();
    	// Pending data rides once on the head under CODE_61 and is cleared, so a later request
    	// does not repeat it; a resend of the same head still carries it.
    	if (Peer.pendingData.length > 0) {
    		((Operation) pending.elementAt(0)).setParameter(CODE_61,Peer.pendingData);
    		Peer.pendingData = new byte[0];
    	}
    	// A running thread is reused, and only a missing or stopped one is replaced.
    	if (connection == null || connection.stopRequested)
    	{
    		connection = new SendThread(instance);
    	}
    	connection.setRequest((Operation) pending.elementAt(0));
	}
    
    private static void sendPing()
    {
    	// Without a session no ping is queued and nextPingTime is not advanced, so every idle tick
    	// tries again.
    	if (peer.sessionId == null) {
    		return;
    	}
    	pingPacket.setParameter(CODE_4,peer.handler == null ? "" : peer.handler.getName());
    	pingPacket.setParameter(CODE_3,peer.sessionId);
    	// pingPacket is reused, so CODE_61 left from an earlier send is removed; the sequence is
    	// post-incremented, so the ping takes the old value.
    	pingPacket.parameters.remove(CODE_61);
    	pingPacket.sequenceId = sequence ++;
    	pending.addElement(pingPacket);
    }
    
    private static void scheduleNext(java.util.Vector evList)
    {
    	// For example, with currentTimeout 30000 and interval 2 the next ping is due 60 seconds
    	// from now.
    	nextPingTime = System.currentTimeMillis() + currentTimeout * interval;
    	if (fastMode) {
    		nextPingTime = System.currentTimeMillis() + minTimeoutMs;
    	}
    	if (idleThreshold > 0 && pingEnabled) {
    		if (evList != null && evList.size() != 0) {
    			idleCount = 0;
    			interval = 1;
    		} else {
    			idleCount ++;
    			// With idleThreshold 5: idleCount 4 gives interval 1, 5 gives 2, 10 gives 3, and
    			// 15 would give 4 but is capped at maxInterval 3. Any reply carrying events resets
    			// it to 1.
    			interval = idleCount / idleThreshold + 1;
    			interval = Math.min(interval,maxInterval);
    		}
    	}
    	if (evList != null && evList.size() > 0) {
    		if (queue.size() == 0) {
    			// An empty queue adopts the caller's Vector itself; otherwise its events are
    			// appended and the caller's Vector is emptied.
    			queue = evList;
    		} else {
		        int size = evList.size();
        
		        for (int i = 0; i < size; i++) {
		            queue.addElement(evList.elementAt(i));
		        }
		    	evList.removeAllElements();
    		}
    	}
    	// With dispatching false the events stay queued for a later reply.
    	while	(dispatching && queue.size() > 0) {
    		dispatchNext();
    	}
    }
    
    private static boolean dispatchNext()
    {
    	if (queue.size() == 0) {
    		return false;
    	}
    	current = (Hashtable) queue.elementAt(0);
    	currentCode = ((Byte)current.get("Code")).byteValue();
    	// && binds tighter, so code 71 always restores the normal timeout, and code 70 does so
    	// only while fastMode is on.
    	if (fastMode && currentCode == 70 || currentCode == 71) {
    		currentTimeout = timeoutMs;
    		fastMode = false;
    	}
    	if (peer.handler != null) {
    		peer.handler.handleEvent(currentCode,current);
    	}
    	listener.onEvent(currentCode,current);
    	// The event stays at index 0 while both callbacks run and is removed only afterwards; the
    	// size check keeps an empty queue from throwing.
    	if (queue.size() > 0) {
    		queue.removeElementAt(0);
    	}
    	return queue.size() > 0;
    }
    
    public static void handleResponse(Operation opResponse)
    {
        value = opResponse.getParameter(CODE_3);
        if (value != null)
        {
            peer.sessionId = (byte[])value;
        }
        value = opResponse.getParameter(CODE_2);
        if (value != null)
        {
    		// A token in a messageType 6 reply is kept on the operation only and not set on the
    		// peer.
    		if (opResponse.messageType != 6) {
    			peer.setToken((String)value);
    		}
    		opResponse.token = (String)value;
        }
        // Code 129 resets the operation under a fresh pre-incremented sequence (sequence 7 gives
        // 8) and returns before scheduleNext and the head removal. The head stays in pending with
        // waiting false, so the next tick sends it again.
        if (opResponse.returnCode == 129) {
        	sequence ++;
	        opResponse.sequenceId = sequence;
    		opResponse.responseData.clear();
    		opResponse.returnCode = 0;
    		waiting = false;
    		return;
        }
        // 503 is reported here, and handling still goes on below.
        if (opResponse.returnCode == 503) {
        	listener.onStatusChanged(503);
        }

        if (opResponse.messageType == 6) {
        	listener.onMessageResponse();
        } else {
        switch (opResponse.operationCode) {
			case 0:
				listener.onPingResult();
        		break;
			case 2:
			case 6:
				opResponse.getParameter(CODE_13);
				listener.onAuthenticated();
				break;
			case 5:
				opResponse.getParameter(CODE_24);
				listener.onJoined();
				break;
			case 8:
			case 9:
			case 10: {
					int returnCode = opResponse.returnCode;
					opResponse.getParameter(CODE_41);
					listener.onRoomOperation(returnCode);
				}
        		break;
			case 11:
				if (opResponse.returnCode == 0) {
					((Integer) opResponse.getParameter(CODE_35)).intValue();
				}
				listener.onAcknowledged();
				break;
			// Case 14 reads CODE_8 and falls through to the same result callback as 54.
			case 14:
				opResponse.getParameter(CODE_8);
			case 54:
				listener.onOperationResult(opResponse.returnCode);
				break;
			case 15:
			case 16:
				opResponse.getParameter(CODE_33);
				listener.onUserListChanged();
				break;
			case 17:
			case 31:
				if (opResponse.returnCode == 0) {
					peer.handler = null;
					currentTimeout = timeoutMs;
				}
				listener.onLeftRoom();
				break;
			case 18: {
					if (opResponse.returnCode == 0) {
						peer.handler = new PacketHandler(opResponse,peer);
					}
					int returnCode = opResponse.returnCode;
					opResponse.getParameter(CODE_63);
					listener.onRoomEntered(returnCode,(byte)0);
				}
				break;
			case 20:
				peer.handler = null;
				peer.sessionId = null;
				listener.onDisconnected(opResponse.returnCode);
				break;
			case 22:
				if (opResponse.returnCode == 113 || opResponse.returnCode == 108) {
					listener.onOperationResult(opResponse.returnCode);
				}
				break;
			case 12:
			case 21:
				listener.onOperationResult(opResponse.returnCode);
				break;
			case 27:
				peer.handler.state = 3;
				break;
			case 28:
			case 29:
		    case 51:
			case 52:
				listener.onOperationResult(opResponse.returnCode);
				break;
			case 30:
				if (opResponse.returnCode == 0) {
					peer.handler.state = 2;
				}
				break;
			case 33:
				if (Peer.checkResponse(opResponse) != 0) {
					listener.onServerResponse();
				}
				break;
			case 34:
			case 48:
				opResponse.getParameter(CODE_46);
        		listener.onDataReceived();
        		break;
			case 36:
			case 37:
				if (opResponse.returnCode == 0) {
					((Integer) opResponse.getParameter(CODE_57)).intValue();
				}
				listener.onSettingChanged();
				break;
			case 38:
				currentTimeout = timeoutMs;
				if (opResponse.returnCode == 0) {
					((Boolean) opResponse.getParameter(CODE_26)).booleanValue();
				}
				listener.onPlayerCreated();
				break;
			case 41:
				listener.onPlayerLeft();
				break;
			case 42:
			       value = opResponse.getParameter(CODE_30);
			       // When the CODE_30 list is shorter than the minimum or the call failed, the
			       // listener is told. Otherwise the reply is appended to pending for another
			       // round. If it was the only element, pending holds it twice until the head
			       // removal below leaves it once.
			       if (opResponse.returnCode != 0 || ((Vector) value).size() < PacketHandler.minQueueSize.intValue()) {
			        listener.onQueueResult();
			       } else {
			        opResponse.sequenceId = sequence ++;
			        pending.addElement(opResponse);
			       }
				break;
			case 44:
				if (opResponse.returnCode == 0) {
					((Byte)opResponse.getParameter(CODE_54)).byteValue();
					((Byte)opResponse.getParameter(CODE_55)).byteValue();
				}
				opResponse.getParameter(CODE_57);
				opResponse.getParameter(CODE_11);
				opResponse.getParameter(CODE_56);
				opResponse.getParameter(CODE_73);
				opResponse.getParameter(CODE_74);
				listener.onGameCreated();
				break;
			case 45:
				opResponse.getParameter(CODE_44);
				if (opResponse.returnCode == 0) {
					((Byte)opResponse.getParameter(CODE_56)).byteValue();
				}
				opResponse.getParameter(CODE_73);
				opResponse.getParameter(CODE_74);
				opResponse.getParameter(CODE_63);
				listener.onGameJoined();
				break;
			case 47:
			case 62:
			case 68:
			// A role of 1, or operation 62 regardless of role, turns on fastMode; the normal
			// timeout is restored either way.
			case 70: {
					peer.update(opResponse);
					byte role;
					
					role = 0;
					if (opResponse.getParameter(CODE_56) != null) {
						role = ((Byte)opResponse.getParameter(CODE_56)).byteValue();
					}
					if (opResponse.operationCode == 62) {
						role = 1;
					}
	 				currentTimeout = timeoutMs;
					if (role == 1) {
		 				fastMode = true;
					}
	 				listener.onPeerUpdated(opResponse.returnCode);
				}
				break;
			case 53:
				opResponse.getParameter(CODE_13);
				opResponse.getParameter(CODE_63);
				listener.onRecordWritten();
				break;
			case 58:
				if (opResponse.returnCode == 0) {
					opResponse.getParameter(CODE_58);
					listener.onGameLeft();
				} else {
					listener.onGameLeft();
				}
				break;
			case 59:
				listener.onRoomCreated();
				break;
			case 63:
				if (opResponse.getParameter(CODE_56) != null) {
					((Byte)opResponse.getParameter(CODE_56)).byteValue();
				}
				break;
			case 65: {
					byte role;
					
					role = 0;
					// Role 0 gets a new PacketHandler; any other role shortens the ping timeout to
					// shortTimeoutMs.
					if (opResponse.returnCode == 0) {
						((Short)opResponse.getParameter(CODE_53)).shortValue();
						role = ((Byte)opResponse.getParameter(CODE_56)).byteValue();
						if (role == 0) {
							peer.handler = new PacketHandler(opResponse,peer);
						} else {
							currentTimeout = shortTimeoutMs;
						}
					}
					int returnCode = opResponse.returnCode;
					opResponse.getParameter(CODE_63);
					listener.onRoomEntered(returnCode,role);
				}
				break;
			case 69:
				opResponse.getParameter(CODE_45);
				break;
			case 101:
			case 103:
				listener.onServerResponse();
				break;
			default:
				break;
        }
        }
        // Events under CODE_30 are queued and dispatched here, after the switch, whatever the
        // operation code.
        scheduleNext((Vector)opResponse.getParameter(CODE_30));
   		// For messageType 5 the head stays in pending and waiting stays true, so tick's 20-second
   		// check may resend it.
   		if (opResponse.messageType != 5) {
	        // Sent operation removed from sequence
	        if (pending.size() > 0) {
	        	pending.removeElementAt(0);
	        }
	    	waiting = false;
   		}
    }
    
	public static void saveSettings(String s) {
		RecordStore rs = null;
		int id;
		
		try {
			// The store is created if missing. Once any record exists, record 1 is overwritten;
			// otherwise the first record is added.
			rs = RecordStore.openRecordStore("Neutron.Client.Lib",true);
			id = rs.getNumRecords();
			byte settings[];
			
			settings = s.getBytes();
			if (id > 0) {
			rs.setRecord(1,settings,0,settings.length);
			} else {
				rs.addRecord(settings,0,settings.length);
			}
			rs.closeRecordStore();
		} catch(RecordStoreException e) {
			// On failure the store is closed if it was opened, and the settings are not saved.
			try { if (rs != null) rs.closeRecordStore(); } catch (RecordStoreException e2) {}
		}
	}
    
    public static String loadSettings()
    {
    	RecordStore rs = null;
    	String s;
    	
    	// An empty store or a record store failure yields the empty string.
    	s = "";
    	try {
    		rs = RecordStore.openRecordStore("Neutron.Client.Lib",true);
    		if (rs.getNumRecords() > 0) {
    			s = new String(rs.getRecord(1));
    		}
    		rs.closeRecordStore();
    	} catch (RecordStoreException e) {
    		try { if (rs != null) rs.closeRecordStore(); } catch (RecordStoreException e2) {}
    	}
    	return s;
    }
    
}
