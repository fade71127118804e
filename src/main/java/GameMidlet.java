import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The game's MIDlet: loads the art and builds the table screen and its canvas, then joins the table
// on the server that the Table-Server attribute names; the table shows once the server sends it.
public final class GameMidlet extends MIDlet {

	public static GameMidlet instance;
	public static PlayerState localPlayer = new PlayerState();

	public GameMidlet() throws IOException {
		instance = this;
		// Any image that fails to load throws from the constructor, so the MIDlet never starts.
		Sprites.cellSheet = Image.createImage("/cell.png");
		Sprites.tileSheet = Image.createImage("/tile.png");
		for (int i = 0; i < 6; i++) {
			// Loads /slot0.png to /slot5.png, one for each of the six slots.
			Sprites.slotImages[i] = Image.createImage(new StringBuffer("/slot").append(i).append(".png").toString());
		}
		ArrowImage.image = Image.createImage("/arrow.png");
		TableScreen.avatarImages[0] = Image.createImage("/avatar.png");
		TableScreen.avatarImages[5] = Image.createImage("/ready.png");
		TableScreen.avatarImages[6] = Image.createImage("/owner.png");
		Canvas.display = Display.getDisplay(this);
		// The constructor sets Canvas.instance, which is the only place this object is kept.
		new Canvas();
		SlotTableScreen.instance = new SlotTableScreen();
	}

	protected void startApp() {
		// startApp runs again after a pause, and the session already open is kept rather than
		// connecting again.
		if (GameSession.current() != null) {
			return;
		}
		try {
			StreamConnection connection = (StreamConnection) Connector.open(getAppProperty("Table-Server"));
			NetworkSender.instance = new NetworkSender(connection.openDataOutputStream());
			// The receiver runs before the join request 1 goes out. Its reply, message 1, shows
			// the table.
			new Thread(new GameSession(connection.openDataInputStream())).start();
			NetworkSender.instance.send(1, 0, 0, new int[0]);
		} catch (IOException e) {
			Canvas.showMessage("Kh\u00f4ng k\u1ebft n\u1ed1i \u0111\u01b0\u1ee3c m\u00e1y ch\u1ee7");
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
