// The table's start and leave requests, sent on the same connection as NetworkSender's: play asks
// to start the round, stop leaves the table and stopAll leaves the room.
public final class SoundPlayer {

	private static SoundPlayer instance = new SoundPlayer();

	public static SoundPlayer instance() {
		return instance;
	}

	public final void play(int roomId, int tableId) {
		NetworkSender.instance.send(2, roomId, tableId, new int[0]);
	}

	public final void stop(int roomId, int tableId) {
		NetworkSender.instance.send(10, roomId, tableId, new int[0]);
	}

	public final void stopAll(int roomId) {
		// The table byte is always 0 here, because leaving the room names no table.
		NetworkSender.instance.send(11, roomId, 0, new int[0]);
	}
}
