// Stand-in for the Absolute Pazaak game server, a RedDwarf server app that can't be had: accounts,
// the card shop, achievements and online duels, kept in memory, spoken over RedDwarf's simple
// protocol with the sgs-client jar's own server side. Run it with a port: PazaakServer 1140.
package hu.galrovan.pazaak.server;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.sgs.impl.io.ServerSocketEndpoint;
import com.sun.sgs.impl.io.TransportType;
import com.sun.sgs.impl.sharedutil.MessageBuffer;
import com.sun.sgs.io.Acceptor;
import com.sun.sgs.io.AcceptorListener;
import com.sun.sgs.io.Connection;
import com.sun.sgs.io.ConnectionListener;
import com.sun.sgs.protocol.simple.SimpleSgsProtocol;

import hu.galrovan.pazaak.game.Achievements;
import hu.galrovan.pazaak.game.Achievements.PazaakAchievement;
import hu.galrovan.pazaak.game.Achievements.PazaakAchievementType;
import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage;
import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage.CommandType;
import hu.galrovan.pazaak.game.PazaakProtocol.PazaakMessage.ServerCardWrapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PazaakServer implements AcceptorListener {

	private static final int NEW_ACCOUNT_CREDITS = 200;
	private static final String[] NEW_ACCOUNT_CARDS = { "p1", "p1", "p2", "p2", "p3", "p3", "p4", "p4", "p5", "p5", "p6", "p6" };
	private static final int MAX_OWNED = 10;
	private static final int CREDITS_PER_ACHIEVEMENT_LEVEL = 10;
	private static final Map<String, Integer> PRICES = new LinkedHashMap<String, Integer>();

	static {
		for (int i = 1; i <= 6; i++) {
			PRICES.put("p" + i, 10);
			PRICES.put("m" + i, 25);
			PRICES.put("pm" + i, 50);
		}
		PRICES.put("pm12", 100);
		PRICES.put("s24", 150);
		PRICES.put("s36", 150);
		PRICES.put("dbl", 200);
		PRICES.put("tpm1", 250);
	}

	private final Acceptor<SocketAddress> acceptor;
	private final long nextSetDelayMillis;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "pazaak-server-timer");
		thread.setDaemon(true);
		return thread;
	});
	private final Random random = new Random();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final List<Session> sessions = new ArrayList<Session>();
	private final List<Session> queue = new ArrayList<Session>();

	/**
	 * Listens on 127.0.0.1 at the port (0 picks a free one); a duel's next set starts after the delay.
	 */
	public PazaakServer(int port, long nextSetDelayMillis) throws IOException {
		this.nextSetDelayMillis = nextSetDelayMillis;
		acceptor = new ServerSocketEndpoint(new InetSocketAddress("127.0.0.1", port), TransportType.RELIABLE).createAcceptor();
		acceptor.listen(this);
	}

	public static void main(String[] args) throws Exception {
		PazaakServer server = new PazaakServer(args.length > 0 ? Integer.parseInt(args[0]) : 1140, 5000);
		System.out.println("Pazaak game server stand-in listening on 127.0.0.1:" + server.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	public int getPort() {
		return ((InetSocketAddress) acceptor.getBoundEndpoint().getAddress()).getPort();
	}

	/**
	 * Stops listening and drops every connection.
	 */
	public synchronized void shutdown() {
		acceptor.shutdown();
		for (Session session : new ArrayList<Session>(sessions)) {
			try {
				session.connection.close();
			} catch (IOException e) {
				// already gone
			}
		}
		timer.shutdownNow();
	}

	@Override
	public ConnectionListener newConnection() {
		return new Session();
	}

	@Override
	public void disconnected() {
	}

	private static PazaakMessage.Builder message(CommandType command) {
		return PazaakMessage.newBuilder().setCommandId(command);
	}

	private static String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			sb.append(sb.length() > 0 ? "," : "").append(value);
		}
		return sb.toString();
	}

	private static class Account {
		String username;
		String password = "";
		boolean registered;
		String nick;
		String avatar;
		int credits = NEW_ACCOUNT_CREDITS;
		final List<String> cards = new ArrayList<String>();
		final Map<PazaakAchievementType, Integer> progress = new EnumMap<PazaakAchievementType, Integer>(PazaakAchievementType.class);
		final Map<PazaakAchievementType, PazaakAchievement> levels = new EnumMap<PazaakAchievementType, PazaakAchievement>(PazaakAchievementType.class);
		final Map<PazaakAchievementType, Integer> dates = new EnumMap<PazaakAchievementType, Integer>(PazaakAchievementType.class);

		Account(String username) {
			this.username = username;
			Collections.addAll(cards, NEW_ACCOUNT_CARDS);
		}
	}

	/**
	 * One client's connection: its account, its place in the queue and its match.
	 */
	private class Session implements ConnectionListener {
		Connection connection;
		Account account;
		int minWager, maxWager;
		List<String> sidedeck;
		Match match;
		int side;

		@Override
		public void connected(Connection connection) {
			synchronized (PazaakServer.this) {
				this.connection = connection;
				sessions.add(this);
			}
		}

		@Override
		public void bytesReceived(Connection connection, byte[] bytes) {
			synchronized (PazaakServer.this) {
				MessageBuffer in = new MessageBuffer(bytes);
				byte op = in.getByte();
				if (op == SimpleSgsProtocol.LOGIN_REQUEST) {
					in.getByte();
					login(in.getString(), in.getString());
				} else if (op == SimpleSgsProtocol.SESSION_MESSAGE && account != null) {
					try {
						handle(PazaakMessage.parseFrom(in.getBytes(in.limit() - in.position())));
					} catch (InvalidProtocolBufferException e) {
						// not a Pazaak message: dropped
					}
				} else if (op == SimpleSgsProtocol.LOGOUT_REQUEST) {
					leave();
					sendRaw(new MessageBuffer(1).putByte(SimpleSgsProtocol.LOGOUT_SUCCESS));
				}
			}
		}

		@Override
		public void exceptionThrown(Connection connection, Throwable exception) {
		}

		@Override
		public void disconnected(Connection connection) {
			synchronized (PazaakServer.this) {
				leave();
				sessions.remove(this);
			}
		}

		private void sendRaw(MessageBuffer out) {
			try {
				connection.sendBytes(out.getBuffer());
			} catch (IOException e) {
				// the client is gone; its disconnection cleans up
			}
		}

		void send(PazaakMessage.Builder message) {
			byte[] payload = message.build().toByteArray();
			sendRaw(new MessageBuffer(1 + payload.length).putByte(SimpleSgsProtocol.SESSION_MESSAGE).putBytes(payload));
		}

		void sendCredits() {
			send(message(CommandType.REQUEST_GET_CREDITS).addIntVal(account.credits));
		}

		private void login(String username, String password) {
			Account known = accounts.get(username);
			boolean accepted = known == null ? password.isEmpty()
					: known.registered ? password.equals(known.password) : password.isEmpty();
			if (!accepted) {
				String reason = "Wrong user name or password";
				sendRaw(new MessageBuffer(1 + MessageBuffer.getSize(reason)).putByte(SimpleSgsProtocol.LOGIN_FAILURE).putString(reason));
				return;
			}
			if (known == null) {
				known = new Account(username);
				accounts.put(username, known);
			}
			account = known;
			byte[] reconnectKey = new byte[8];
			random.nextBytes(reconnectKey);
			sendRaw(new MessageBuffer(1 + reconnectKey.length).putByte(SimpleSgsProtocol.LOGIN_SUCCESS).putBytes(reconnectKey));
			sendInitClient();
		}

		private void sendInitClient() {
			PazaakMessage.Builder init = message(CommandType.REQUEST_INIT_CLIENT).addIntVal(account.credits).addIntVal(0);
			if (account.registered) {
				init.addStrVal(account.nick);
				if (account.avatar != null) {
					init.addStrVal(account.avatar);
				}
			}
			send(init);
		}

		private void handle(PazaakMessage request) {
			switch (request.getCommandId()) {
			case REQUEST_REGISTER:
				register(request);
				break;
			case REQUEST_GET_CREDITS:
				sendCredits();
				break;
			case REQUEST_GET_CARDS: {
				PazaakMessage.Builder reply = message(CommandType.REQUEST_GET_CARDS);
				if (!account.cards.isEmpty()) {
					reply.addStrVal(join(account.cards));
				}
				send(reply);
				break;
			}
			case REQUEST_SHOP_LIST: {
				PazaakMessage.Builder reply = message(CommandType.REQUEST_SHOP_LIST);
				for (Map.Entry<String, Integer> price : PRICES.entrySet()) {
					reply.addStrVal(price.getKey()).addIntVal(price.getValue());
				}
				send(reply);
				break;
			}
			case REQUEST_SHOP_BUY:
				buy(request.getStrVal(0));
				break;
			case REQUEST_GET_ACHIEVEMENTS: {
				PazaakMessage.Builder reply = message(CommandType.REQUEST_GET_ACHIEVEMENTS);
				for (Map.Entry<PazaakAchievementType, Integer> p : account.progress.entrySet()) {
					PazaakAchievement level = account.levels.get(p.getKey());
					reply.addIntVal(p.getKey().getGroup().getId()).addIntVal(p.getKey().getId())
							.addIntVal(level == null ? 0 : level.getLevel())
							.addIntVal(level == null ? 0 : account.dates.get(p.getKey())).addIntVal(p.getValue());
				}
				send(reply);
				break;
			}
			case REQUEST_FIND_OPPONENT:
				queue.remove(this);
				minWager = request.getIntVal(0);
				maxWager = request.getIntVal(1);
				sidedeck = new ArrayList<String>();
				Collections.addAll(sidedeck, request.getStrVal(0).split(","));
				send(message(CommandType.REQUEST_FIND_OPPONENT));
				queue.add(this);
				matchmake();
				break;
			case REQUEST_LEAVE_QUEUE:
				queue.remove(this);
				break;
			case REQUEST_INIT_MATCH:
				if (match != null) {
					match.init(this);
				}
				break;
			case REQUEST_INIT_DONE:
				if (match != null) {
					match.initDone(side);
				}
				break;
			case REQUEST_PUT_CARD:
				if (match != null) {
					match.putCard(side, request.getCard());
				}
				break;
			case REQUEST_END_TURN:
				if (match != null) {
					match.endTurn(side, request.getIntVal(1), request.getBoolVal(0));
				}
				break;
			case REQUEST_LEAVE_MATCH:
				if (match != null) {
					match.leave(side);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * E-mail, md5 password, nick, the old user name and maybe an avatar: the old anonymous
		 * account becomes the registered one, with its credits and cards.
		 */
		private void register(PazaakMessage request) {
			String email = request.getStrVal(0);
			if (accounts.containsKey(email)) {
				send(message(CommandType.REQUEST_REGISTER));
				return;
			}
			Account old = accounts.get(request.getStrVal(3));
			if (old == null || old.registered) {
				old = account;
			}
			accounts.remove(old.username);
			old.username = email;
			old.password = request.getStrVal(1);
			old.nick = request.getStrVal(2);
			old.avatar = request.getStrValCount() > 4 ? request.getStrVal(4) : null;
			old.registered = true;
			accounts.put(email, old);
			account = old;
			send(message(CommandType.REQUEST_REGISTER).addStrVal(email));
			sendInitClient();
		}

		private void buy(String card) {
			Integer price = PRICES.get(card);
			if (price == null || price <= 0 || account.credits < price || Collections.frequency(account.cards, card) >= MAX_OWNED) {
				send(message(CommandType.REQUEST_SHOP_BUY).addBoolVal(false));
				return;
			}
			account.credits -= price;
			account.cards.add(card);
			sendCredits();
			send(message(CommandType.REQUEST_SHOP_BUY).addBoolVal(true).addStrVal(card));
			progress(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_ANY);
			progress(card.startsWith("pm") && card.length() == 3 ? PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUSMINUS
					: card.matches("p\\d") ? PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUS
					: card.matches("m\\d") ? PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_MINUS
					: PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_SPEC);
		}

		/**
		 * Counts one more toward the achievement type: a level reached is announced and paid for,
		 * otherwise the new count is sent.
		 */
		void progress(PazaakAchievementType type) {
			Integer before = account.progress.get(type);
			int count = (before == null ? 0 : before) + 1;
			account.progress.put(type, count);
			for (PazaakAchievement level : Achievements.getAchievementsByType(type)) {
				if (level.getLimit() == count) {
					account.levels.put(type, level);
					account.dates.put(type, (int) (System.currentTimeMillis() / 1000));
					send(message(CommandType.REQUEST_AQUIRED_ACHIEVEMENT).addIntVal(type.getGroup().getId())
							.addIntVal(type.getId()).addIntVal(level.getLevel()));
					int award = CREDITS_PER_ACHIEVEMENT_LEVEL * level.getLevel();
					account.credits += award;
					send(message(CommandType.REQUEST_AQUIRED_CREDITS).addIntVal(award));
					sendCredits();
					return;
				}
			}
			send(message(CommandType.REQUEST_GET_ACHIEVEMENT_UPDATE).addIntVal(type.getGroup().getId())
					.addIntVal(type.getId()).addIntVal(count));
		}

		// Leaves the queue and the match, as a client that goes away.
		private void leave() {
			queue.remove(this);
			if (match != null) {
				match.leave(side);
			}
		}
	}

	/**
	 * Pairs the first two queued players whose wager ranges meet, for the highest wager both accept.
	 */
	private void matchmake() {
		for (int i = 0; i < queue.size(); i++) {
			for (int j = i + 1; j < queue.size(); j++) {
				Session a = queue.get(i);
				Session b = queue.get(j);
				if (Math.max(a.minWager, b.minWager) <= Math.min(a.maxWager, b.maxWager)) {
					queue.remove(a);
					queue.remove(b);
					boolean aStarts = random.nextBoolean();
					new Match(aStarts ? a : b, aStarts ? b : a, Math.min(a.maxWager, b.maxWager));
					return;
				}
			}
		}
	}

	/**
	 * A card on the table: a doubler counts the card before it again.
	 */
	private static class TableCard {
		int value;
		final boolean doubler;

		TableCard(int value, boolean doubler) {
			this.value = value;
			this.doubler = doubler;
		}
	}

	/**
	 * A duel: side 0 starts. Each side draws from its own deck of four of each of 1 to 10.
	 */
	private class Match {
		final Session[] players;
		final int wager;
		final boolean[] initDone = new boolean[2];
		boolean started, over;
		final int[] sets = new int[2];
		final List<List<String>> decks = new ArrayList<List<String>>();
		final List<List<TableCard>> tables = new ArrayList<List<TableCard>>();
		final boolean[] stands = new boolean[2];
		int turn;
		// the client counts the game's first turn as 0
		int sequence = -1;
		int lastSide = -1;
		boolean lastTie;
		int filledFirst = -1;

		Match(Session side0, Session side1, int wager) {
			players = new Session[] { side0, side1 };
			this.wager = wager;
			for (int side = 0; side < 2; side++) {
				players[side].match = this;
				players[side].side = side;
				decks.add(new ArrayList<String>());
				tables.add(new ArrayList<TableCard>());
			}
			for (int side = 0; side < 2; side++) {
				players[side].send(message(CommandType.REQUEST_START_MATCH).addIntVal(side == 0 ? 1 : 0).addIntVal(wager)
						.addStrVal(nick(0)).addStrVal(nick(1)));
			}
		}

		private String nick(int side) {
			return players[side].account.registered ? players[side].account.nick : "";
		}

		int score(int side) {
			int score = 0;
			List<TableCard> table = tables.get(side);
			for (int i = 0; i < table.size(); i++) {
				score += table.get(i).doubler ? table.get(i - 1).value : table.get(i).value;
			}
			return score;
		}

		void init(Session player) {
			List<String> hand = new ArrayList<String>(player.sidedeck);
			Collections.shuffle(hand, random);
			player.send(message(CommandType.REQUEST_INIT_MATCH).addStrVal(join(hand.subList(0, 4))));
		}

		void initDone(int side) {
			initDone[side] = true;
			if (initDone[0] && initDone[1] && !started) {
				started = true;
				String card = newSet(0);
				for (Session player : players) {
					player.send(message(CommandType.REQUEST_START_GAME).addIntVal(0).addStrVal(card).addIntVal(score(0)).addIntVal(score(1)));
				}
			}
		}

		// Clears the table and deals the first card of a set to the side that starts it.
		private String newSet(int starter) {
			for (int side = 0; side < 2; side++) {
				decks.get(side).clear();
				for (int value = 1; value <= 10; value++) {
					for (int i = 0; i < 4; i++) {
						decks.get(side).add(String.format("%02d", value));
					}
				}
				tables.get(side).clear();
				stands[side] = false;
			}
			lastSide = -1;
			lastTie = false;
			filledFirst = -1;
			turn = starter;
			sequence++;
			return deal(starter);
		}

		private String deal(int side) {
			List<String> deck = decks.get(side);
			String card = deck.remove(random.nextInt(deck.size()));
			tables.get(side).add(new TableCard(Integer.parseInt(card), false));
			lastSide = side;
			lastTie = false;
			noteFilled(side);
			return card;
		}

		private void noteFilled(int side) {
			if (filledFirst == -1 && tables.get(side).size() == 9 && score(side) <= 20) {
				filledFirst = side;
			}
		}

		// Whether the side must stand: 20, over 20, or nine cards on its table.
		private boolean mustStand(int side) {
			return score(side) >= 20 || tables.get(side).size() == 9;
		}

		private void sendTurn(String card, boolean forceStand) {
			for (int side = 0; side < 2; side++) {
				players[side].send(message(CommandType.REQUEST_SET_TURN).addIntVal(turn).addIntVal(sequence).addStrVal(card)
						.addIntVal(score(0)).addIntVal(score(1)).addBoolVal(forceStand).addBoolVal(stands[1 - side]));
			}
		}

		void putCard(int side, ServerCardWrapper card) {
			if (over || !started || side != turn) {
				return;
			}
			List<TableCard> table = tables.get(side);
			for (TableCard onTable : table) {
				if (!onTable.doubler && card.getToggledValueList().contains(Math.abs(onTable.value))) {
					onTable.value = -onTable.value;
				}
			}
			table.add(new TableCard(card.getPlayedValue(), card.getDoubler()));
			lastSide = side;
			lastTie = card.getTie();
			noteFilled(side);
			sendTurn(card.getCardId(), false);
			players[side].send(message(CommandType.REQUEST_PUT_CARD).addBoolVal(mustStand(side)));
		}

		void endTurn(int side, int turnSequence, boolean standing) {
			if (over || !started || side != turn || turnSequence != sequence) {
				return;
			}
			stands[side] = stands[side] || standing;
			if (score(side) > 20 || filledFirst != -1) {
				// a bust or a full table ends the set
				stands[0] = true;
				stands[1] = true;
			}
			if (stands[0] && stands[1]) {
				endSet();
				return;
			}
			turn = stands[1 - side] ? side : 1 - side;
			sequence++;
			String card = deal(turn);
			sendTurn(card, mustStand(turn));
		}

		private void endSet() {
			int score0 = score(0), score1 = score(1);
			int winner;
			boolean tieBroken = false;
			if (filledFirst != -1) {
				winner = filledFirst;
			} else if (score0 > 20 && score1 > 20) {
				winner = -1;
			} else if (score0 > 20 || score1 > 20) {
				winner = score0 > 20 ? 1 : 0;
			} else if (score0 == score1) {
				tieBroken = lastTie;
				winner = lastTie ? lastSide : -1;
			} else {
				winner = score0 > score1 ? 0 : 1;
			}
			if (winner == -1) {
				players[0].progress(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_TIED);
				players[1].progress(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_TIED);
			} else {
				sets[winner]++;
				int loser = 1 - winner;
				if (tieBroken) {
					players[winner].progress(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_TB);
					players[loser].progress(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_TB);
				} else if (filledFirst == winner) {
					players[winner].progress(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_FILL);
					players[loser].progress(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_FILL);
				} else if (score(loser) > 20) {
					players[winner].progress(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_BUST);
					players[loser].progress(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_BUST);
				}
			}
			for (Session player : players) {
				player.send(message(CommandType.REQUEST_END_SET).addIntVal(winner).addBoolVal(tieBroken).addIntVal(sets[0]).addIntVal(sets[1]));
			}
			if (winner != -1 && sets[winner] == 3) {
				finish(winner);
				return;
			}
			final int starter = winner != -1 ? winner : random.nextInt(2);
			timer.schedule(() -> {
				synchronized (PazaakServer.this) {
					if (!over) {
						String card = newSet(starter);
						for (Session player : players) {
							player.send(message(CommandType.REQUEST_START_SET).addIntVal(starter).addIntVal(sequence).addStrVal(card)
									.addIntVal(score(0)).addIntVal(score(1)));
						}
					}
				}
			}, nextSetDelayMillis, TimeUnit.MILLISECONDS);
		}

		// The wager moves from the loser to the winner; the games count toward the achievements.
		private void finish(int winner) {
			over = true;
			Session won = players[winner], lost = players[1 - winner];
			int paid = Math.min(wager, lost.account.credits);
			lost.account.credits -= paid;
			won.account.credits += paid;
			for (Session player : players) {
				player.match = null;
				player.sendCredits();
				player.progress(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_PLAYED);
			}
			won.progress(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON);
			lost.progress(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST);
			if (sets[1 - winner] == 0) {
				won.progress(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_FLAWLESS);
			}
		}

		/**
		 * Before the game the match is cancelled for the other side; during it, the other side wins.
		 */
		void leave(int side) {
			if (over) {
				return;
			}
			Session other = players[1 - side];
			if (!started) {
				over = true;
				players[0].match = null;
				players[1].match = null;
				other.send(message(CommandType.REQUEST_MATCH_CANCELLED));
				return;
			}
			sets[1 - side] = 3;
			other.send(message(CommandType.REQUEST_END_SET).addIntVal(-2).addBoolVal(false).addIntVal(sets[0]).addIntVal(sets[1]));
			finish(1 - side);
		}
	}
}
