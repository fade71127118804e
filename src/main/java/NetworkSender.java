import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// Writes the game's requests to the server. Each is a code byte, the room and the table bytes, then
// the request's numbers as ints: 1 join, 2 start, 3 the six chip counts, 4 a move (first, second
// slot), 5 end the turn, 6 ready, 7 entry fee, 8 seat a computer player, 9 share, 10 leave the
// table, 11 leave the room.
public final class NetworkSender {

	public static NetworkSender instance;

	private final DataOutputStream out;

	public NetworkSender(DataOutputStream out) {
		this.out = out;
	}

	// Sends the chips put on each of the six slots.
	public final void sendSlots(Vector slots, int roomId, int tableId) {
		// One int per slot in vector order, so as many ints go out as the vector holds.
		int[] counts = new int[slots.size()];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = ((SlotState) slots.elementAt(i)).chips;
		}
		send(3, roomId, tableId, counts);
	}

	public final void sendMove(int roomId, int tableId, int first, int second) {
		send(4, roomId, tableId, new int[] {first, second});
	}

	public final void sendSubmit(int roomId, int tableId) {
		send(5, roomId, tableId, new int[0]);
	}

	/**
	 * Synchronized so that requests from the frame loop and the event thread never interleave
	 * their bytes.
	 */
	public final synchronized void send(int code, int roomId, int tableId, int[] values) {
		try {
			out.writeByte(code);
			// Room and table go as single bytes, so only the low 8 bits of each are sent.
			out.writeByte(roomId);
			out.writeByte(tableId);
			for (int i = 0; i < values.length; i++) {
				out.writeInt(values[i]);
			}
			out.flush();
		} catch (IOException e) {
			Canvas.showMessage("M\u1ea5t k\u1ebft n\u1ed1i m\u00e1y ch\u1ee7");
		}
	}
}
