import javax.microedition.lcdui.Graphics;

// A popup over the table. A flying one carries a text from (x, y) to its target in twenty frames and
// is gone on arrival; a reward popup stays where it is and shows the slot of its value once visible.
public final class FloatingText {

	/**
	 * -1 means no image. Otherwise it is an index 0-5 into Sprites.slotImages.
	 */
	public int value = -1;
	public boolean visible;
	public String text;

	private final int x;
	private final int y;
	private final int targetX;
	private final int targetY;
	private final boolean flying;
	private int frame;

	public FloatingText(int x, int y, int targetX, int targetY, boolean flying) {
		this.x = x;
		this.y = y;
		this.targetX = targetX;
		this.targetY = targetY;
		this.flying = flying;
	}

	public final void update() {
		// Only flying texts count frames, and a reward popup never hides itself.
		if (flying && ++frame >= 20) {
			visible = false;
		}
	}

	public final void draw(Graphics graphics) {
		if (!visible) {
			return;
		}
		if (text != null) {
			// The path is linear. At frame 10 of 20, going from x 0 to 100, the text is drawn at x
			// 50.
			FontRenderer.largeFont.drawText(graphics, text, x + (targetX - x) * frame / 20, y + (targetY - y) * frame / 20, 2);
		} else if (value >= 0) {
			graphics.drawImage(Sprites.slotImages[value], x, y, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
