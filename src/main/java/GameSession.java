import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// The session with the game's server: the room the table is in, and the receiver that reads each
// of the server's messages and hands it to the table screen.
public final class GameSession implements Runnable {

	/**
	 * Sends request 9 with no values for the current room and table.
	 */
	public static Button shareItem = new Button("Chia s\u1ebb", new Runnable() {
		public void run() {
			NetworkSender.instance.send(9, TableScreen.roomId, TableScreen.tableId, new int[0]);
		}
	});

	private static GameSession current;

	public Vector rooms = new Vector();
	public int roomIndex;

	private final DataInputStream in;

	public GameSession(DataInputStream in) {
		this.in = in;
		// roomIndex starts at 0, and this is the entry that index points to.
		rooms.addElement(new RoomInfo());
		// GameMidlet.startApp checks this to open only one session.
		current = this;
	}

	public static GameSession current() {
		return current;
	}

	// Receives until the connection is closed.
	public final void run() {
		// Any IOException, including the end of the stream, ends the receiver without a message.
		try {
			while (true) {
				receive();
			}
		} catch (IOException e) {
		}
	}

	// Reads one message, a code byte and its values, and hands it to the table screen.
	public final void receive() throws IOException {
		// readByte is signed, so a code above 127 reads as negative and falls to the default case.
		int code = in.readByte();
		SlotTableScreen screen = SlotTableScreen.instance;
		// The whole message is applied under the lock the frame loop and paint take.
		synchronized (screen) {
			switch (code) {
			case 1:
				// The table: room, table, owner, fee, turn time, mode, room status, the player's own
				// id and money, then each seat's id, name, money and ready flag.
				boolean joining = TableScreen.players.isEmpty();
				TableScreen.roomId = in.readByte();
				TableScreen.tableId = in.readByte();
				TableScreen.ownerId = in.readInt();
				screen.entryFee = in.readInt();
				screen.turnTime = in.readByte();
				screen.gameMode = in.readByte();
				((RoomInfo) rooms.elementAt(roomIndex)).status = in.readByte();
				GameMidlet.localPlayer.id = in.readInt();
				GameMidlet.localPlayer.setMoney(in.readInt());
				// joining was taken before this clear. Afterwards there are always exactly five
				// seats.
				TableScreen.players.removeAllElements();
				for (int i = 0; i < 5; i++) {
					PlayerState player = new PlayerState();
					player.id = in.readInt();
					player.name = in.readUTF();
					// setBet sets both the bet and the coins that are shown.
					player.setBet(in.readInt());
					player.ready = in.readBoolean();
					TableScreen.players.addElement(player);
				}
				screen.refreshSeats();
				// Only the first table message resets the screen and shows the canvas, while later
				// ones only lay the seats out again.
				if (joining) {
					screen.onReset();
					Canvas.display.setCurrent(Canvas.instance);
				}
				break;
			case 2:
				// A round starts: the seconds for placing.
				screen.startRound(in.readByte());
				break;
			case 3:
				// A side is locked: the seat and its six counts.
				byte side = in.readByte();
				// readFully fills the side's whole row in place, so the row's length sets how many
				// counts are read.
				in.readFully(screen.slotStates[side]);
				screen.lockSide(side);
				break;
			case 4:
				screen.onPlayerTurn(in.readByte());
				break;
			case 5:
				// A move: the seat, the two slots, then the side's six counts after it.
				byte mover = in.readByte();
				byte from = in.readByte();
				byte to = in.readByte();
				// The counts are written before queueMove, so the move is handled with the side's
				// state after it.
				in.readFully(screen.slotStates[mover]);
				screen.queueMove(mover, from, to);
				break;
			case 6:
				screen.showResults();
				break;
			case 7:
				byte[] rewards = new byte[3];
				in.readFully(rewards);
				screen.layoutRewards(rewards);
				break;
			case 8:
				// Each seat's score.
				int[] scores = new int[5];
				for (int i = 0; i < 5; i++) {
					scores[i] = in.readInt();
				}
				screen.applyScores(scores);
				break;
			case 9:
				// A payment between two seats (-1 the bottom centre).
				screen.showScoreDelta(in.readByte(), in.readByte(), in.readInt());
				break;
			default:
				// 10: a text from the server, such as a refusal or a shared table.
				Canvas.showMessage(in.readUTF());
				break;
			}
		}
	}
}
