// A plain stand-in for the game's server, not the real one: one room, one five-seat table, played
// over the game's own protocol (see NetworkSender and GameSession). Run: java stubs/TableServer.java [port]
// It seats players as they join (the first owns the table), marks them ready, sets the entry fee,
// seats a ready computer player on request, relays share, runs the round and frees seats on leave.
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

public class TableServer {

	static final int ROOM = 1, TABLE = 1, PLACE_SECONDS = 20, TURN_SECONDS = 15;

	// A seat's occupant: a connected player, or a computer player when out is null.
	static class Player {
		int id, money = 1000;
		String name;
		boolean ready;
		DataOutputStream out;
	}

	static final Player[] seats = new Player[5];
	static final int[][] chips = new int[5][6];
	static final boolean[] placed = new boolean[5];
	static final boolean[] playing = new boolean[5];  // the round's players: not the owner, no computer player
	static final Random random = new Random();
	static int owner = -1, fee = 10, nextId = 1, phase, turnSeat;  // phase: 0 between rounds, 1 placing, 2 turns

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 5050);
		System.out.println("Table server on port " + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static void serve(Socket socket) {
		Player me = new Player();
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			me.out = new DataOutputStream(s.getOutputStream());
			while (true) {
				int code = in.readByte();
				in.readByte();
				in.readByte();
				int[] values = new int[code == 3 ? 6 : code == 4 ? 2 : code == 7 ? 1 : 0];
				for (int i = 0; i < values.length; i++) {
					values[i] = in.readInt();
				}
				synchronized (TableServer.class) {
					if (code == 11 || !handle(me, code, values)) {
						break;
					}
				}
			}
		} catch (IOException e) {
			// the player is gone
		}
		synchronized (TableServer.class) {
			leave(me);
		}
	}

	// Handles one request; false closes the connection.
	static boolean handle(Player me, int code, int[] values) {
		int seat = seatOf(me);
		switch (code) {
		case 1: // join
			if (!seatPlayer(me, true)) {
				send(me, 10, "B\u00e0n \u0111\u00e3 \u0111\u1ee7 ng\u01b0\u1eddi");
				return false;
			}
			break;
		case 2: // start, by the owner between rounds
			if (me.id == owner && phase == 0) {
				phase = 1;
				for (int i = 0; i < 5; i++) {
					placed[i] = false;
					playing[i] = seats[i] != null && seats[i].out != null && seats[i].id != owner;
					java.util.Arrays.fill(chips[i], 0);
				}
				broadcast(2, new Object[] {(byte) PLACE_SECONDS});
				advance();
			}
			return true;
		case 3: // the six counts
			if (phase == 1 && seat >= 0 && playing[seat] && !placed[seat]) {
				placed[seat] = true;
				for (int i = 0; i < 6; i++) {
					chips[seat][i] = Math.max(0, Math.min(6, values[i]));
				}
				broadcast(3, new Object[] {(byte) seat, counts(seat)});
				advance();
			}
			return true;
		case 4: // a move, the chips of the first slot onto the second
		case 5: // the turn ends without one
			if (phase == 2 && seat == turnSeat) {
				if (code == 4 && values[0] != values[1] && values[0] >= 0 && values[0] < 6 && values[1] >= 0 && values[1] < 6) {
					chips[seat][values[1]] += chips[seat][values[0]];
					chips[seat][values[0]] = 0;
					broadcast(5, new Object[] {(byte) seat, (byte) values[0], (byte) values[1], counts(seat)});
				}
				nextTurn();
			}
			return true;
		case 6: // ready
			me.ready = true;
			break;
		case 7: // the entry fee, set by the owner
			if (me.id == owner && phase == 0) {
				fee = values[0];
			}
			break;
		case 8: // a computer player
			Player bot = new Player();
			bot.ready = true;
			if (!seatPlayer(bot, false)) {
				send(me, 10, "B\u00e0n \u0111\u00e3 \u0111\u1ee7 ng\u01b0\u1eddi");
				return true;
			}
			break;
		case 9: // share: the others in the room hear of this table
			for (Player other : seats) {
				if (other != null && other != me && other.out != null) {
					send(other, 10, me.name + " m\u1eddi b\u1ea1n v\u00e0o b\u00e0n " + TABLE + ", m\u1ee9c c\u01b0\u1ee3c " + fee);
				}
			}
			return true;
		case 10: // leave the table
			leave(me);
			return true;
		default:
			return true;
		}
		sendTables();
		return true;
	}

	static boolean seatPlayer(Player player, boolean human) {
		for (int i = 0; i < 5; i++) {
			if (seats[i] == null) {
				player.id = human ? nextId : 100 + nextId;
				player.name = (human ? "Ng\u01b0\u1eddi " : "M\u00e1y ") + nextId++;
				seats[i] = player;
				if (owner == -1) {
					owner = player.id;
				}
				return true;
			}
		}
		return false;
	}

	// Frees the player's seat; the first player left takes over an owner's table, and a table of
	// computer players alone is cleared.
	static void leave(Player me) {
		int seat = seatOf(me);
		if (seat < 0) {
			return;
		}
		seats[seat] = null;
		playing[seat] = false;
		if (me.id == owner) {
			owner = -1;
			for (Player other : seats) {
				if (other != null && other.out != null && owner == -1) {
					owner = other.id;
				}
			}
			if (owner == -1) {
				java.util.Arrays.fill(seats, null);
				phase = 0;
			}
		}
		if (phase == 1) {
			advance();
		} else if (phase == 2 && seat == turnSeat) {
			nextTurn();
		}
		sendTables();
	}

	// Placing ends once every player of the round has sent its counts.
	static void advance() {
		for (int i = 0; i < 5; i++) {
			if (playing[i] && !placed[i]) {
				return;
			}
		}
		phase = 2;
		turnSeat = -1;
		nextTurn();
	}

	// The next player in seat order gets the turn; after the last, the round ends.
	static void nextTurn() {
		while (++turnSeat < 5) {
			if (playing[turnSeat]) {
				broadcast(4, new Object[] {(byte) turnSeat});
				return;
			}
		}
		phase = 0;
		broadcast(6, new Object[0]);
		byte[] rewards = new byte[3];
		int[] times = new int[6];
		for (int i = 0; i < 3; i++) {
			rewards[i] = (byte) random.nextInt(6);
			times[rewards[i]]++;
		}
		broadcast(7, new Object[] {rewards});
		// Each chip wins the fee for every time its slot came up, or loses the fee; the owner pays
		// or takes the opposite of the sum.
		int[] scores = new int[5];
		int ownerSeat = -1;
		for (int i = 0; i < 5; i++) {
			if (seats[i] != null && seats[i].id == owner) {
				ownerSeat = i;
			} else {
				for (int s = 0; s < 6; s++) {
					scores[i] += chips[i][s] * (times[s] > 0 ? fee * times[s] : -fee);
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			if (ownerSeat >= 0 && i != ownerSeat) {
				scores[ownerSeat] -= scores[i];
			}
		}
		Object[] values = new Object[5];
		for (int i = 0; i < 5; i++) {
			values[i] = scores[i];
			if (seats[i] != null) {
				seats[i].money += scores[i];
			}
		}
		broadcast(8, values);
		for (int i = 0; i < 5; i++) {
			if (i != ownerSeat && scores[i] != 0) {
				broadcast(9, new Object[] {(byte) (scores[i] > 0 ? ownerSeat : i), (byte) (scores[i] > 0 ? i : ownerSeat), Math.abs(scores[i])});
			}
		}
	}

	static int seatOf(Player player) {
		for (int i = 0; i < 5; i++) {
			if (seats[i] == player) {
				return i;
			}
		}
		return -1;
	}

	static byte[] counts(int seat) {
		byte[] counts = new byte[6];
		for (int i = 0; i < 6; i++) {
			counts[i] = (byte) chips[seat][i];
		}
		return counts;
	}

	// Sends every connected player the table as it sees it.
	static void sendTables() {
		for (Player player : seats) {
			if (player == null || player.out == null) {
				continue;
			}
			Object[] values = new Object[9 + 20];
			Object[] head = {(byte) ROOM, (byte) TABLE, owner, fee, (byte) TURN_SECONDS, (byte) 0, (byte) 0, player.id, player.money};
			System.arraycopy(head, 0, values, 0, 9);
			for (int i = 0; i < 5; i++) {
				Player seat = seats[i];
				values[9 + i * 4] = seat == null ? -1 : seat.id;
				values[10 + i * 4] = seat == null ? "" : seat.name;
				values[11 + i * 4] = seat == null ? -1 : seat.money;
				values[12 + i * 4] = seat != null && seat.ready;
			}
			send(player, 1, values);
		}
	}

	static void broadcast(int code, Object[] values) {
		for (Player player : seats) {
			if (player != null && player.out != null) {
				send(player, code, values);
			}
		}
	}

	static void send(Player player, int code, String text) {
		send(player, code, new Object[] {text});
	}

	// Writes a message: its code, then bytes, ints, texts, flags and byte arrays as they come.
	static void send(Player player, int code, Object[] values) {
		try {
			DataOutputStream out = player.out;
			out.writeByte(code);
			for (Object value : values) {
				if (value instanceof Byte) {
					out.writeByte((Byte) value);
				} else if (value instanceof Integer) {
					out.writeInt((Integer) value);
				} else if (value instanceof String) {
					out.writeUTF((String) value);
				} else if (value instanceof Boolean) {
					out.writeBoolean((Boolean) value);
				} else {
					out.write((byte[]) value);
				}
			}
			out.flush();
		} catch (IOException e) {
			// a closed connection ends its own thread
		}
	}
}
