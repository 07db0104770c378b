/*
 * Runs a dedicated looper thread that owns one SimpleClient connection to the game server and
 * moves all network work onto that thread. Public methods called from other threads post Runnables
 * to outsideHandler; these build protobuf PazaakMessage requests and send them. Incoming byte
 * buffers are parsed and dispatched by command id to callbacks on the GlobalActivity. The flags
 * wasConnected, dirty and connecting are shared between listener callbacks and posted tasks to
 * decide what to report and when to reconnect. outsideHandler is only assigned inside run(), so
 * the thread must be started before any posting method is used; onRDSStartupFinished signals that
 * point, and quit() stops the looper.
 */
package hu.galrovan.pazaak.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.sgs.client.ClientChannel;
import com.sun.sgs.client.ClientChannelListener;
import com.sun.sgs.client.simple.SimpleClient;
import com.sun.sgs.client.simple.SimpleClientListener;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.game.Achievements.PazaakAchievement;
import hu.galrovan.pazaak.game.Achievements.PazaakAchievementGroup;
import hu.galrovan.pazaak.game.Achievements.PazaakAchievementType;
import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage;
import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage.CommandType;
import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage.ServerCardWrapper;

import static hu.galrovan.pazaak.game.Achievements.getAchievementByTypeAndLevel;
import static hu.galrovan.pazaak.game.Achievements.getGroupById;
import static hu.galrovan.pazaak.game.Achievements.getTypeByGroupAndId;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Properties;

public class RDSControlThread extends Thread {
	SimpleClient simpleClient;
	private GlobalActivity activity;
	private String username, password;
	/**
	 * Set true on login and cleared after a non-graceful disconnect; it decides whether a lost
	 * connection is reported as a disconnect (was logged in) or as a failure to connect (never got
	 * in).
	 */
	private boolean wasConnected = false;
	/**
	 * Marks that credentials changed and a reconnect is wanted; it is consumed by a graceful
	 * disconnect or by reconnectOnDirty, and cleared by any login result.
	 */
	private boolean dirty = false;
	/**
	 * True from the moment login is requested until loggedIn, loginFailed, disconnected or an
	 * IOException from login; connect() reads it to avoid a repeated onConnecting notification and
	 * to abort a pending attempt.
	 */
	private boolean connecting = false;
	/**
	 * Bound to this thread's looper inside run(); until then it is null and the posting methods
	 * cannot be used.
	 */
	private Handler outsideHandler;
			
	public RDSControlThread(String username, String password, GlobalActivity activity, App application) {
		super();
		this.username = username;
		this.password = password;
		// A null password is stored as an empty string so getPasswordAuthentication can call
		// toCharArray on it.
		if (this.password == null)
			this.password = "";
		this.activity = activity;
	}
	
	public void setCredentials(final String username, final String password) {
		setCredentials(username, password, false);
	}
	
	/**
	 * The change is posted rather than applied directly, so it runs on the looper thread in order
	 * with the other posted tasks; reconnect=true sets dirty so a later graceful disconnect or
	 * reconnectOnDirty logs in again with the new credentials.
	 */
	public void setCredentials(final String username, final String password, final boolean reconnect) {
		outsideHandler.post(new Runnable() {  
    		public void run() {
    			RDSControlThread.this.username = username;
    			RDSControlThread.this.password = password;
    			if (RDSControlThread.this.password == null)
    				RDSControlThread.this.password = "";
    			RDSControlThread.this.dirty = reconnect;
    		}
    	});
	}
		
	@Override
	public void run() {
		// Must precede creating the Handler, because a Handler built with no looper argument binds
		// to the current thread's looper.
		Looper.prepare();
        App.debugPrint("RDSControlThread prepared");
		
		outsideHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Posted Runnables run as message callbacks and never reach handleMessage, so in
				// the shown code only the empty message sent by quit() arrives here.
				App.debugPrint("RDSControlThread quit message received, try to quit looping");
				if (simpleClient.isConnected())
					simpleClient.logout(false);
	            getLooper().quit();
			}
		};
		
		simpleClient = new SimpleClient(new SimpleClientListener() {
			// ----------------------------------------SimpleClientListener
			@Override
			public PasswordAuthentication getPasswordAuthentication() {
				// Reads the username and password fields at login time, so values changed through
				// setCredentials take effect on the next login.
				App.debugPrint("SimpleClientListener getPasswordAuthentication");
				return new PasswordAuthentication(username,
						password.toCharArray());
			}
			
			@Override
			public void loggedIn() {
				App.debugPrint("SimpleClientListener loggedIn");
				// read once: quit() on the main thread may clear the field meanwhile
				GlobalActivity activity = RDSControlThread.this.activity;
				wasConnected = true;
				dirty = false;
				connecting = false;
				if (activity != null)
					activity.onConnectedWrapper();
			}
			
			@Override
			public void loginFailed(String reason) {
				App.debugPrint("SimpleClientListener loginFailed: " + reason);
				GlobalActivity activity = RDSControlThread.this.activity;
				dirty = false;
				connecting = false;
				if (activity != null)
					activity.onCannotLoginWrapper();
			}
			
			@Override
			public void disconnected(boolean graceful, String reason) {
				App.debugPrint("SimpleClientListener disconnected " + graceful + " " + reason);				
				GlobalActivity activity = RDSControlThread.this.activity;
				connecting = false;
				// A graceful disconnect is not reported to the activity; it only triggers a fresh
				// connect when dirty is set, which is how a credential change becomes a reconnect.
				if (graceful == true) {
					if (dirty == true) {
						dirty = false;
						connect();
					}
				}					
				else {
					// For example, if the network drops before loggedIn ever ran, wasConnected is
					// still false and the activity gets onCannotConnect rather than
					// onDisconnected.
					if (wasConnected == true) {
						if (activity != null)
							activity.onDisconnectedWrapper();
					} else {
						if (activity != null)
							activity.onCannotConnectWrapper();
					}
					wasConnected = false;
				}
			}
			
			@Override
			public ClientChannelListener joinedChannel(ClientChannel channel) {
				App.debugPrint("SimpleClientListener joinedChannel");
				return null;
			}
			
			@Override
			public void receivedMessage(ByteBuffer message) {			
				App.debugPrint("SimpleClientListener receivedMessage size: " + message.capacity());
				GlobalActivity activity = RDSControlThread.this.activity;
				if (activity != null) {
					// The whole buffer capacity is copied out and parsed as one PazaakMessage; a
					// parse failure logs and drops the message with no callback.
					byte[] msgBytes = new byte[message.capacity()];
					message.get(msgBytes);
					PazaakMessage reply;
					try {
						reply = PazaakMessage.parseFrom(msgBytes);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
						return;
					}
					App.debugPrint("SimpleClientListener receivedMessage ssize: " + reply.getSerializedSize());
					if (reply.hasCommandId()) {
						App.debugPrint("SimpleClientListener receivedMessage: " + reply.getCommandId());
						switch (reply.getCommandId()) {
							case REQUEST_REGISTER:
								// An empty string list means registration failed; any string value
								// at all counts as success.
								if (reply.getStrValCount() == 0)
									activity.onRegistrationResultWrapper(false);
								else
									activity.onRegistrationResultWrapper(true);
							break;
							case REQUEST_INIT_CLIENT:
								int credits, minVersion;
								String nick = null, avatar = null;
								// The first two ints are credits and the minimum version; a
								// nickname is passed only if a string is present, and an avatar
								// only when there are exactly two strings.
								credits = reply.getIntVal(0);
								minVersion = reply.getIntVal(1);
								if (reply.getStrValCount() > 0)
									nick = reply.getStrVal(0);
								if (reply.getStrValCount() == 2)
									avatar = reply.getStrVal(1);
								activity.onReceivedInitClientWrapper(minVersion, nick, credits, avatar);
							break;
							case REQUEST_GET_CREDITS:
								activity.onReceivedCreditsWrapper(reply.getIntVal(0));							
							break;
							case REQUEST_GET_CARDS:
								// No string means no stored sidedeck, reported as null.
								if (reply.getStrValCount() == 0)
									activity.onReceivedSidedeckWrapper(null);
								else
									activity.onReceivedSidedeckWrapper(reply.getStrVal(0));							
							break;
							case REQUEST_FIND_OPPONENT:
								activity.onQueuedWrapper();						
							break;
							case REQUEST_INIT_MATCH:
								App.debugPrint("INIT_MATCH " + reply.getStrValCount() + " " + reply.getStrVal(0));
								App.debugPrint("INIT_MATCH a: " + activity.getClass().getSimpleName());
								// The first string is a comma-separated list, so "a,b,c" reaches
								// the activity as the array [a, b, c].
								activity.onInitMatchWrapper(reply.getStrVal(0).split(","));
							break;
							case REQUEST_START_MATCH:
								// The first int is turned into a boolean by comparing it to 1; the
								// second int and the first two strings pass through unchanged.
								activity.onNewMatchWrapper(reply.getIntVal(0) == 1, reply.getIntVal(1), reply.getStrVal(0), reply.getStrVal(1));
							break;
							case REQUEST_START_GAME:
								// Ints 1 and 2 are packed into a two-element array alongside int 0
								// and the first string.
								activity.onStartGameWrapper(reply.getIntVal(0), reply.getStrVal(0), new int[] {reply.getIntVal(1), reply.getIntVal(2)});							
							break;
							case REQUEST_PUT_CARD:
								activity.onPutCardFinishedWrapper(reply.getBoolVal(0));
							break;
							case REQUEST_SET_TURN:								
								// Ints 0 and 1 pass directly, ints 2 and 3 become a two-element
								// array, and the first two bools follow.
								activity.onSetMyTurnWrapper(reply.getIntVal(0), reply.getIntVal(1), reply.getStrVal(0), new int[] {reply.getIntVal(2), reply.getIntVal(3)}, reply.getBoolVal(0), reply.getBoolVal(1));
							break;
							case REQUEST_END_SET:
								activity.onEndSetWrapper(reply.getIntVal(0), reply.getBoolVal(0), new int[] {reply.getIntVal(1), reply.getIntVal(2)});
							break;
							case REQUEST_START_SET:
								activity.onStartSetWrapper(reply.getIntVal(0), reply.getIntVal(1), reply.getStrVal(0), new int[] {reply.getIntVal(2), reply.getIntVal(3)});														
							break;
							case REQUEST_MATCH_CANCELLED:
								activity.onMatchCancelledWrapper();
							break;
							case REQUEST_AQUIRED_CREDITS:
								activity.onAquiredCreditsWrapper(reply.getIntVal(0));
							break;
							case REQUEST_AQUIRED_ACHIEVEMENT: {
								// The achievement is resolved in three steps, group id, then type
								// id within the group, then level; if any step finds nothing, achi
								// stays null and only a debug line is printed.
								PazaakAchievement achi = null;
								PazaakAchievementGroup ag = getGroupById(reply.getIntVal(0));
								if (ag != null) {
									PazaakAchievementType at = getTypeByGroupAndId(ag, reply.getIntVal(1));
									if (at != null)
										achi = getAchievementByTypeAndLevel(at, reply.getIntVal(2));
								}
								if (achi != null)
									activity.displayAchievement(achi);
								else
									App.debugPrint("REQUEST_AQUIRED_ACHIEVEMENT unkwnown achi obtained");
							}
							break;
							case REQUEST_SHOP_LIST:
								HashMap<String, Integer> cardprices = new HashMap<String, Integer>();
								// Names and prices are parallel lists; the map is built only when
								// both have the same non-zero length, e.g. strings [X, Y] with
								// ints [10, 20] give {X=10, Y=20}, and otherwise no callback is
								// made. A repeated name keeps its last price.
								if (reply.getStrValCount() == reply.getIntValCount() && reply.getStrValCount() > 0) {
									for (int i = 0; i < reply.getStrValCount(); i++) {
										cardprices.put(reply.getStrVal(i), new Integer(reply.getIntVal(i)));
									}
									activity.onReceivedShopCardsWrapper(cardprices);
								}
							break;
							case REQUEST_SHOP_BUY:
								// Only a reply with exactly one bool is handled; on success the
								// bought card name is taken from the first string, on failure null
								// is passed.
								if (reply.getBoolValCount() == 1) {
									if (reply.getBoolVal(0))
										activity.onReceivedBuyCardResultWrapper(true, reply.getStrVal(0));
									else
										activity.onReceivedBuyCardResultWrapper(false, null);
								}
									
							break;
							
							case REQUEST_GET_ACHIEVEMENTS:
								activity.onReceivedAchievementsWrapper(reply.getIntValList());
							break;
							case REQUEST_GET_ACHIEVEMENT_UPDATE: {
								// Resolved like an acquired achievement, but an unknown group or
								// type is dropped without any log line.
								PazaakAchievementGroup ag = getGroupById(reply.getIntVal(0));
								if (ag != null) {
									PazaakAchievementType at = getTypeByGroupAndId(ag, reply.getIntVal(1));
									if (at != null)
										activity.onReceivedAchievementUpdateWrapper(at, reply.getIntVal(2));
								}		
							}
							break;		
							default:	
								App.debugPrint("unknown message received " + reply.getCommandId());
						}
					} else {
						App.debugPrint("SimpleClientListener receivedMessage withoud commandId, dropping");
					}
				}
			}
			
			@Override
			public void reconnected() {
				App.debugPrint("SimpleClientListener reconnected");				
			}
			
			@Override
			public void reconnecting() {
				App.debugPrint("SimpleClientListener reconnecting");				
			}
		});		
		// Called once the handler and client both exist, so the activity may start posting
		// requests; they queue until Looper.loop begins processing.
		if (activity != null)
			activity.onRDSStartupFinished();
		
		App.debugPrint("RDSControlThread looping");
        // Blocks until the handler's quit message stops the looper, after which run() returns and
        // the thread ends.
        Looper.loop();
        App.debugPrint("RDSControlThread looping quit");
	}
	
	public void quit() {
		App.debugPrint("RDSControlThread quit");		
		// Cleared before the quit message is sent so listener callbacks arriving during shutdown
		// find no activity and skip UI updates.
		activity = null;
		if (outsideHandler != null)
			outsideHandler.sendEmptyMessage(0);
	}

	public boolean isConnected() {
		// Called from the caller's thread and needs simpleClient, which only exists once run() has
		// started.
		return simpleClient.isConnected();
	}
	
	public void connect() {
		// The connecting notification is sent on the calling thread, and only when no attempt is
		// already in progress.
		if (connecting == false && activity != null)
			activity.onConnectingWrapper();
		
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	// An attempt still in progress is force-logged-out first, with any exception
		    	// ignored, so the new login starts from a closed client.
		    	if (connecting) {
			    	try {
			    		simpleClient.logout(true);
		    		} catch (Exception e) {					
					}
		    	}
				final Properties connectProps = new Properties();
				// Host and port come from system properties, falling back to the defaults shown.
				connectProps.put("host", System.getProperty("pazaak.host", "203.0.113.10"));
				connectProps.put("port", System.getProperty("pazaak.port", "1140"));
				try {
					// Set before login so the listener callbacks, which clear it, always see a
					// consistent state; an IOException clears it here instead and reports a
					// failure to connect.
					connecting = true;
					simpleClient.login(connectProps);
				} catch (IOException e) {				
					e.printStackTrace();			
					connecting = false;
					GlobalActivity activity = RDSControlThread.this.activity;
					if (activity != null)
						activity.onCannotConnectWrapper();
				}
		    }  
		});
	}
	
	/**
	 * With dirty set and a live connection, it disconnects, and the graceful disconnect callback
	 * then sees dirty and connects again; without a connection it sets connecting first, so
	 * connect() skips the onConnecting notification and its task force-logs-out before logging in.
	 */
	public void reconnectOnDirty() {
		outsideHandler.post(new Runnable() {
    		public void run() {
	    		if (dirty == true) {
					if (simpleClient.isConnected())
						disconnect();
					else {
						connecting = true;
						connect();
					}
	    		}
    		}
		});
	}
	
	/**
	 * Non-forced logout on the looper thread; an IllegalStateException from the client is
	 * swallowed so the call has no visible effect in that case.
	 */
	public void disconnect() {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		simpleClient.logout(false);
	    		} catch (IllegalStateException e) {					
				}
		    }
		});
	}
	
	/**
	 * Serializes the message to bytes and sends them as one buffer; IOException propagates to the
	 * posting Runnable, which decides how to report it.
	 */
	private void sendToServer(PazaakMessage msg) throws IOException {
		App.debugPrint("<sendToServer " + msg.getCommandId() + ">");
		simpleClient.send(ByteBuffer.wrap(msg.toByteArray()));
		App.debugPrint("</sendToServer>");
	}
	
	/**
	 * Strings are sent in the order username, password, nickname, oldUsername, with the avatar
	 * appended only when not null; a send failure is reported to the activity as a failed
	 * registration.
	 */
	public void serverRegister(final String username, final String password, final String nickname, final String avatar, final String oldUsername) {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		if (avatar == null)
		    			request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_REGISTER).addStrVal(username).addStrVal(password).addStrVal(nickname).addStrVal(oldUsername).build();
		    		else
		    			request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_REGISTER).addStrVal(username).addStrVal(password).addStrVal(nickname).addStrVal(oldUsername).addStrVal(avatar).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
					GlobalActivity activity = RDSControlThread.this.activity;
					if (activity != null)
						activity.onRegistrationResultWrapper(false);
				}
		    }
		});		
	}
	
	public void serverGetCredits() {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_GET_CREDITS).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});
		
	}

	public void serverGetCards() {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_GET_CARDS).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});
	}
	
	public void serverGetShopCards() {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_SHOP_LIST).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});		
	}
	
	public void serverBuyShopCard(final String card) {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_SHOP_BUY).addStrVal(card).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});		
	}
	
	public void serverGetAchievements() {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_GET_ACHIEVEMENTS).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});		
	}
	
	public void serverFindMatch(final int minWager, final int maxWager, final String sidedeck) {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		// Wager bounds go in the int list as min then max, and the sidedeck as the
		    		// only string.
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_FIND_OPPONENT).addIntVal(minWager).addIntVal(maxWager).addStrVal(sidedeck).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});			
	}
	
	public void serverLeaveQueue() {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_LEAVE_QUEUE).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});			
	}
	
	public void serverInitMyMatch(final int side) {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_INIT_MATCH).addIntVal(side).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});			
	}
	
	public void serverInitMatchFinished(final int side) {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		// Carries the same single side int as the init-match request but uses a
		    		// different command id.
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_INIT_DONE).addIntVal(side).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});			
	}

	public void serverEndOfTurn(final int side, final boolean standing, final int turnSeq) {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		// The ints are side then turnSeq, and the standing flag is the only bool.
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_END_TURN).addIntVal(side).addIntVal(turnSeq).addBoolVal(standing).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});			
	}

	public void serverPutCard(final int side, final ServerCardWrapper card) {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		// The card goes in the message's card field rather than in the value lists,
		    		// with side as the only int.
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_PUT_CARD).addIntVal(side).setCard(card).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});			
	}

	public void serverLeaveGame(final int side) {
		outsideHandler.post(new Runnable() {  
		    public void run() {  
		    	try {
		    		PazaakMessage request;
		    		request = PazaakMessage.newBuilder().setCommandId(CommandType.REQUEST_LEAVE_MATCH).addIntVal(side).build();
		    		sendToServer(request);
	    		} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		});			
	}

	/**
	 * Returns the flag without synchronization, so a caller on another thread may see a value that
	 * a listener callback or posted task is about to change.
	 */
	public boolean isConnecting() {
		return connecting;
	}
}
