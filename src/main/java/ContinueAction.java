// "Ti\u1ebfp t\u1ee5c": clears the finished round.
public final class ContinueAction implements Runnable {

	/**
	 * The screen passed in at construction, whose round this clears.
	 */
	private final SlotTableScreen screen;

	public ContinueAction(SlotTableScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		SlotTableScreen.runContinueRound(screen);
	}
}
