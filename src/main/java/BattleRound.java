// The game at the table on this phone. The program has no lobby, so finishing it ends the MIDlet.
public final class BattleRound {

	private static BattleRound current = new BattleRound();

	public static BattleRound current() {
		return current;
	}

	/**
	 * Ends the MIDlet without sending any request to the server.
	 */
	public final void finish() {
		GameMidlet.instance.notifyDestroyed();
	}
}
