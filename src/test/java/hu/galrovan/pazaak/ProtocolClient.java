package hu.galrovan.pazaak;

import static org.junit.Assert.assertTrue;

import com.sun.sgs.client.ClientChannel;
import com.sun.sgs.client.ClientChannelListener;
import com.sun.sgs.client.simple.SimpleClient;
import com.sun.sgs.client.simple.SimpleClientListener;

import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage;
import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage.CommandType;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A second player for the tests: a plain RedDwarf client speaking PazaakProtocol to the game
 * server stand-in. As a duel opponent it joins the matches it is given and stands on each turn.
 */
public class ProtocolClient implements SimpleClientListener {

	/**
	 * The client reports logins and messages back to this object's listener methods.
	 */
	private final SimpleClient client = new SimpleClient(this);
	private final String user;
	/**
	 * Released once by loggedIn; the constructor waits on it.
	 */
	private final CountDownLatch loggedIn = new CountDownLatch(1);
	/**
	 * Messages not yet taken by await, oldest first; every access holds its monitor.
	 */
	private final List<PazaakMessage> received = new ArrayList<PazaakMessage>();
	private final boolean joinsMatches;
	/**
	 * -1 until a START_MATCH names this client's side.
	 */
	private int side = -1;
	/**
	 * The last turn number stood on, so a turn announced twice (START_SET and then SET_TURN for
	 * the same turn) gets one END_TURN only.
	 */
	private int lastTurn = -1;

	public ProtocolClient(String user, boolean joinsMatches) throws Exception {
		this.user = user;
		this.joinsMatches = joinsMatches;
		Properties properties = new Properties();
		properties.put("host", "127.0.0.1");
		properties.put("port", System.getProperty("pazaak.port"));
		client.login(properties);
		// loginFailed does nothing, so a failed login shows up only as this assertion failing
		// after 10 seconds.
		assertTrue("login", loggedIn.await(10, TimeUnit.SECONDS));
	}

	public void send(PazaakMessage.Builder message) throws IOException {
		client.send(ByteBuffer.wrap(message.build().toByteArray()));
	}

	public static PazaakMessage.Builder message(CommandType command) {
		return PazaakMessage.newBuilder().setCommandId(command);
	}

	/**
	 * Queues for a duel with ten plus cards.
	 */
	public void queue(int minWager, int maxWager) throws Exception {
		// Blocks until the server's reply of the same command type arrives.
		send(message(CommandType.REQUEST_FIND_OPPONENT).addIntVal(minWager).addIntVal(maxWager).addStrVal("p1,p1,p2,p2,p3,p3,p4,p4,p5,p5"));
		await(CommandType.REQUEST_FIND_OPPONENT);
	}

	public int side() {
		return side;
	}

	/**
	 * Waits for the first message of this kind not taken yet, and takes it.
	 */
	public PazaakMessage await(CommandType command) throws InterruptedException {
		return await(command, 20000);
	}

	/**
	 * Each pass scans all stored messages and waits only for the time left; a message of another
	 * type stays stored for a later await.
	 */
	public PazaakMessage await(CommandType command, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (received) {
			while (true) {
				for (PazaakMessage m : received) {
					if (m.getCommandId() == command) {
						// Removing and returning at once means the loop never goes on over the
						// changed list.
						received.remove(m);
						return m;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("No " + command + " came");
				}
				// wait releases the monitor so receivedMessage can add; after any wake-up the loop
				// scans again and rechecks the deadline.
				received.wait(left);
			}
		}
	}

	public void logout() {
		client.logout(true);
	}

	private void play(PazaakMessage m) throws IOException {
		switch (m.getCommandId()) {
		case REQUEST_START_MATCH:
			// A first int value of 1 puts this client on side 0; any other value puts it on side
			// 1.
			side = m.getIntVal(0) == 1 ? 0 : 1;
			if (joinsMatches) {
				send(message(CommandType.REQUEST_INIT_MATCH).addIntVal(side));
			}
			break;
		case REQUEST_INIT_MATCH:
			send(message(CommandType.REQUEST_INIT_DONE).addIntVal(side));
			break;
		case REQUEST_START_GAME:
			// START_GAME carries only the side to move, so the turn counts as 0.
			stand(m.getIntVal(0), 0);
			break;
		case REQUEST_START_SET:
		case REQUEST_SET_TURN:
			stand(m.getIntVal(0), m.getIntVal(1));
			break;
		default:
			break;
		}
	}

	private void stand(int turnSide, int turn) throws IOException {
		// Stands only when joinsMatches is set, when the turn is its own side's, and when that
		// turn has not been answered yet.
		if (joinsMatches && turnSide == side && turn != lastTurn) {
			lastTurn = turn;
			// Ends the turn, with true as the bool value, for this side and turn number.
			send(message(CommandType.REQUEST_END_TURN).addIntVal(side).addIntVal(turn).addBoolVal(true));
		}
	}

	@Override
	public void receivedMessage(ByteBuffer message) {
		byte[] bytes = new byte[message.remaining()];
		message.get(bytes);
		try {
			PazaakMessage m = PazaakMessage.parseFrom(bytes);
			// play runs before the message is stored, so replies are already sent when a waiting
			// test sees it.
			play(m);
			synchronized (received) {
				received.add(m);
				received.notifyAll();
			}
		} catch (IOException e) {
			// A message that fails to parse is rethrown on the client's thread.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		// The nick is the user name given to the constructor, with an empty password.
		return new PasswordAuthentication(user, new char[0]);
	}

	@Override
	public void loggedIn() {
		loggedIn.countDown();
	}

	@Override
	public void loginFailed(String reason) {
	}

	@Override
	public ClientChannelListener joinedChannel(ClientChannel channel) {
		// Returning null means no channel listener is given for any channel.
		return null;
	}

	@Override
	public void reconnecting() {
	}

	@Override
	public void reconnected() {
	}

	@Override
	public void disconnected(boolean graceful, String reason) {
	}
}
