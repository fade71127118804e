import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws text in one of the game's two fonts, each in its own colour; align 0 is left, 1 right, 2 centre.
public final class FontRenderer {

	/**
	 * White plain text for labels and the soft keys, while largeFont is bold yellow.
	 */
	public static FontRenderer smallFont = new FontRenderer(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xffffff);
	public static FontRenderer largeFont = new FontRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xffff00);

	private final Font font;
	private final int color;

	private FontRenderer(int style, int size, int color) {
		this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
		this.color = color;
	}

	public final void drawText(Graphics graphics, String text, int x, int y, int align) {
		graphics.setFont(font);
		graphics.setColor(color);
		// Any align other than 0 or 1 centres the text, and y is always its top.
		graphics.drawString(text, x, y, Graphics.TOP | (align == 0 ? Graphics.LEFT : align == 1 ? Graphics.RIGHT : Graphics.HCENTER));
	}
}
