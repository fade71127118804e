import javax.microedition.lcdui.Graphics;

// A side's chips on a slot, in the side's colour at the side's corner of the slot. Sent on to another
// slot (retarget), it flies there and is finished on arrival.
public final class ProjectileEffect {

	public int chips;                    // the chips it carries
	public boolean finished;
	public boolean retarget;
	public int targetSlot;
	public int targetX;
	public int targetY;
	/**
	 * 0-3 picks the colour and the corner, with bit 0 for right and bit 1 for bottom. For example,
	 * style 3 draws at x + slotWidth - 12, y + slotHeight - 12.
	 */
	public final int style;

	private int x;
	private int y;

	public ProjectileEffect(int x, int y, int targetX, int targetY, int chips, int style, int sourceSlot, int targetSlot, boolean retarget) {
		this.x = x;
		this.y = y;
		this.targetX = targetX;
		this.targetY = targetY;
		this.chips = chips;
		this.style = style;
		this.targetSlot = targetSlot;
		this.retarget = retarget;
	}

	// Moves up to 6 pixels a frame on each axis towards the target.
	public final void update() {
		// An effect that is not retargeted stays put and never finishes.
		if (retarget) {
			// The step is clamped, so going from 0 to 20 it passes 6, 12 and 18 and lands on 20 in
			// the fourth frame.
			x += Math.max(-6, Math.min(6, targetX - x));
			y += Math.max(-6, Math.min(6, targetY - y));
			// The last step is clamped to the remaining distance, so the effect always lands
			// exactly on the target.
			finished = x == targetX && y == targetY;
		}
	}

	public final void draw(Graphics graphics) {
		int cornerX = x + (style % 2) * (SlotTableScreen.slotWidth - 12);
		int cornerY = y + (style / 2) * (SlotTableScreen.slotHeight - 12);
		graphics.setColor(SparkEffect.colors[style]);
		graphics.fillRect(cornerX, cornerY, 12, 12);
		graphics.setColor(0);
		graphics.drawString(String.valueOf(chips), cornerX + 6, cornerY, Graphics.HCENTER | Graphics.TOP);
	}
}
