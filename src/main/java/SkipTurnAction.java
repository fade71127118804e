// "B\u1ecf l\u01b0\u1ee3t": ends the local player's turn without a move.
public final class SkipTurnAction implements Runnable {

	private final SlotTableScreen screen;

	public SkipTurnAction(SlotTableScreen screen) {
		this.screen = screen;
	}

	/**
	 * Runs the static handler for the screen given at construction.
	 */
	public final void run() {
		SlotTableScreen.runSkipTurn(screen);
	}
}
