// Find player and invite: asks the server to seat a ready computer player in an empty seat.
public final class FindPlayerAction implements Runnable {

	public FindPlayerAction(TableScreen screen) {
	}

	public final void run() {
		// Request 8 carries only the room and the table, and the screen argument is never kept.
		NetworkSender.instance.send(8, TableScreen.roomId, TableScreen.tableId, new int[0]);
	}
}
