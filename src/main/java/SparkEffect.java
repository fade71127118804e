import javax.microedition.lcdui.Graphics;

// A spark on a slot as the local player puts a chip: a ring that closes in, in the player's colour,
// around the chips the slot holds.
public final class SparkEffect {

	public static final int anchor = Graphics.HCENTER | Graphics.VCENTER;
	// The four players' colours, in the order of the tile frames.
	static final int[] colors = {0xff3030, 0x30c030, 0x3060ff, 0xffd000};

	/**
	 * Draw counts this down but never below 1, so the ring never vanishes by itself.
	 */
	public int life = 12;

	private final int x;
	private final int y;
	private final int chips;
	private final int style;

	public SparkEffect(int x, int y, int chips, int style) {
		this.x = x;
		this.y = y;
		this.chips = chips;
		this.style = style;
	}

	// The ring shrinks a frame at a time; the chips stay drawn from the last frame on.
	public final void draw(Graphics graphics) {
		graphics.setColor(colors[style]);
		// The diameter is 2 * life, so 24 pixels on the first frame, shrinking to 2 after eleven
		// frames.
		graphics.drawArc(x - life, y - life, life * 2, life * 2, 0, 360);
		if (chips > 0) {
			graphics.fillRect(x - 6, y - 6, 12, 12);
			graphics.setColor(0);
			graphics.drawString(String.valueOf(chips), x, y - 6, Graphics.HCENTER | Graphics.TOP);
		}
		if (life > 1) {
			life--;
		}
	}
}
