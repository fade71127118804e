import javax.microedition.lcdui.Image;

// The cursor arrow drawn over the slot under the cursor, loaded by GameMidlet.
public final class ArrowImage {

	/**
	 * Set once by the GameMidlet constructor, so it is null before then.
	 */
	public static Image image;
}
