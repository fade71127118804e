import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// The game's canvas: runs the table screen's frame loop and keeps the keys, the pointer, the menu,
// and what is shown over the table: messages, notices and flying texts.
public final class Canvas extends javax.microedition.lcdui.Canvas implements Runnable {

	public static final int LEFT_SOFT = 10;              // keys[] of the soft keys, after the ten digits
	public static final int RIGHT_SOFT = 11;

	/**
	 * Indexes 0-9 are the digit keys and 10-11 the soft keys. The event thread sets them, and the
	 * frame loop clears each one as it handles it.
	 */
	public static boolean[] keys = new boolean[12];
	public static boolean pointerPressed;
	public static int pointerX;
	public static int pointerY;
	/**
	 * Counts frames since the loop started, one every 50 ms.
	 */
	public static int tick;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int screenBottom;
	public static Menu menu = new Menu();
	public static Menu sideMenu = menu;                  // the one menu holds the exit entry too
	public static Display display;
	public static Canvas instance;

	static Vector floatTexts = new Vector();
	static String notice;
	static int noticeTicks;

	private Thread loop;

	public Canvas() {
		setFullScreenMode(true);
		instance = this;
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth / 2;
		screenBottom = screenHeight;
	}

	// A message stays over the table until it is dismissed.
	public static void showMessage(String text) {
		Alert alert = new Alert(null, text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		// Once the alert is dismissed, the display goes back to the canvas.
		display.setCurrent(alert, instance);
	}

	// A notice is written over the table for two seconds.
	public static void showNotice(String text) {
		notice = text;
		// 40 frames at 50 ms each is two seconds, and updateState counts them down.
		noticeTicks = 40;
	}

	public static void showFloatText(String text, int fromX, int fromY, int toX, int toY) {
		// A flying text lasts twenty frames, which is one second.
		FloatingText floatText = new FloatingText(fromX, fromY, toX, toY, true);
		floatText.text = text;
		floatText.visible = true;
		floatTexts.addElement(floatText);
	}

	public static void clearInput() {
		for (int i = 0; i < keys.length; i++) {
			keys[i] = false;
		}
		pointerPressed = false;
	}

	// The loop starts the first time the table is shown.
	protected void showNotify() {
		// showNotify runs again each time an alert or list closes, and only the first call starts
		// the loop. The table is first shown after SlotTableScreen.instance is set.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	// Twenty frames a second: the screen's state and input, then a repaint.
	public void run() {
		while (true) {
			// This is the lock that paint, the receiver and menu entries also take, so a frame
			// never sees a server message half applied.
			synchronized (SlotTableScreen.instance) {
				SlotTableScreen.instance.updateState();
				SlotTableScreen.instance.handleInput();
			}
			tick++;
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the loop for good, because loop stays set and showNotify will
				// not start another.
				return;
			}
		}
	}

	protected void paint(Graphics graphics) {
		synchronized (SlotTableScreen.instance) {
			SlotTableScreen.instance.renderScreen(graphics);
		}
	}

	// Digits are kept as they are; the arrows as 2, 4, 6 and 8, and fire as the left soft key.
	protected void keyPressed(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			keys[keyCode - KEY_NUM0] = true;
		} else if (keyCode == -6) {
			keys[LEFT_SOFT] = true;
		} else if (keyCode == -7) {
			keys[RIGHT_SOFT] = true;
		} else {
			switch (getGameAction(keyCode)) {
			case UP:
				keys[2] = true;
				break;
			case LEFT:
				keys[4] = true;
				break;
			case RIGHT:
				keys[6] = true;
				break;
			case DOWN:
				keys[8] = true;
				break;
			case FIRE:
				keys[LEFT_SOFT] = true;
				break;
			default:
				break;
			}
		}
	}

	// A tap on the bottom line works the soft key on its side.
	protected void pointerPressed(int x, int y) {
		// These are the bottom 16 pixels, where renderHud writes the soft key labels.
		if (y >= screenHeight - 16) {
			keys[x < centerX ? LEFT_SOFT : RIGHT_SOFT] = true;
		} else {
			pointerX = x;
			pointerY = y;
			pointerPressed = true;
		}
	}
}
