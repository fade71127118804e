// A room of the game's server; status 3 while a round is being played in it.
public final class RoomInfo {

	/**
	 * Read from message 1 into the session's current room.
	 */
	public int status;
}
