import javax.microedition.lcdui.Image;

// The table's art, loaded by GameMidlet: the cell and tile sheets (four frames stacked) and the six slots.
public final class Sprites {

	public static Image cellSheet;
	/**
	 * Its frame order matches SparkEffect.colors.
	 */
	public static Image tileSheet;
	public static Image[] slotImages = new Image[6];
}
