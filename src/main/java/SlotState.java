// One of the six slots on the table: its image index, its place, and the chips put on it this round.
public final class SlotState {

	public int index;
	public int x;
	public int y;
	/**
	 * One int per slot is sent from this by NetworkSender.sendSlots.
	 */
	public int chips;
}
