// A soft key or a menu entry: its label and what choosing it does (nothing when the action is null).
public final class Button {

	public String label;
	/**
	 * Null for an entry that only returns to the table, such as the back entry.
	 */
	public Runnable action;

	public Button(String label, Runnable action) {
		this.label = label;
		this.action = action;
	}
}
