import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// The game on a phone with no window: the program's own classes, joined as the MIDlet joins them,
// with the server's messages handed to its receiver and its requests kept in `sent`.
public abstract class PhoneTest {

	/**
	 * Built once and shared by every test, because the device factory and the MIDlet bridge hold
	 * it statically; later starts only resize its display.
	 */
	static J2SEDevice device;
	/**
	 * Set when the MIDlet calls notifyDestroyed through the proxy, and cleared at every start.
	 */
	static boolean destroyed;
	ByteArrayOutputStream sent = new ByteArrayOutputStream();

	@Before
	public void startPhone() throws IOException {
		startPhone(176, 220);
	}

	void startPhone(int width, int height) throws IOException {
		if (device == null) {
			// One stand-in answers for the emulator and its context: the display's parts, the
			// MIDlet's resources, and the MIDlet's end.
			Object[] parts = new Object[4];
			// Any other call returns the first part whose class fits the method's return type, so
			// the order of parts decides which one answers; no fitting part gives null.
			Object emulator = Proxy.newProxyInstance(PhoneTest.class.getClassLoader(), new Class[] {EmulatorContext.class, MicroEmulator.class}, (proxy, method, args) -> {
				destroyed |= method.getName().equals("notifyDestroyed");
				if (method.getName().equals("getResourceAsStream")) {
					// MIDlet resources come from the test class path.
					return PhoneTest.class.getResourceAsStream((String) args[0]);
				}
				return Arrays.stream(parts).filter(method.getReturnType()::isInstance).findFirst().orElse(null);
			});
			// The parts are filled in after the proxy exists because the display needs the proxy;
			// the handler reads the array at each call, so it sees them.
			parts[0] = new NoUiDisplayComponent();
			parts[1] = new J2SEInputMethod();
			parts[2] = new J2SEDeviceDisplay((EmulatorContext) emulator);
			parts[3] = new J2SEFontManager();
			device = new J2SEDevice();
			device.init((EmulatorContext) emulator);
			DeviceFactory.setDevice(device);
			MIDletBridge.setMicroEmulator((MicroEmulator) emulator);
		}
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) device.getDeviceDisplay();
		// Both rectangles take the requested size: 176 by 220 by default, 240 by 320 in TableTest.
		display.setDisplayRectangle(new Rectangle(0, 0, width, height));
		display.setDisplayPaintable(new Rectangle(0, 0, width, height));
		destroyed = false;
		// Keys held in an earlier test must not leak into this one.
		Canvas.clearInput();
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		// The MIDlet is made only after this thread has a MIDlet context.
		new GameMidlet();
		// Replaced after the MIDlet is made, so every request lands in `sent` rather than in
		// whatever sender the MIDlet set up.
		NetworkSender.instance = new NetworkSender(new DataOutputStream(sent));
	}

	// One message from the server, written as the server writes it: its code, then bytes, ints,
	// texts, flags and byte arrays.
	static void serverSays(int code, Object... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(code);
		for (Object value : values) {
			if (value instanceof Byte) {
				out.writeByte((Byte) value);
			} else if (value instanceof Integer) {
				out.writeInt((Integer) value);
			} else if (value instanceof String) {
				out.writeUTF((String) value);
			} else if (value instanceof Boolean) {
				out.writeBoolean((Boolean) value);
			} else {
				// Any other type is cast to byte[] and fails there; arrays are written raw, with
				// no length before them.
				out.write((byte[]) value);
			}
		}
		// A fresh session reads only these bytes, so a message cannot run into the next one.
		new GameSession(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))).receive();
	}

	// Joins the table of room 1, table 1, turns of 15 seconds: players 1, 2 and 3 in seats 0, 1
	// and 2 with 1000 each, the given ones ready, and this phone's player `me`.
	static void table(int owner, int fee, int me, int... ready) throws Exception {
		// 29 values: 9 in the head and 4 for each of the 5 seats (id, name, money, ready).
		Object[] values = new Object[29];
		// The head order matches TableServer.sendTables: room, table, owner, fee, turn seconds,
		// two zero bytes, this phone's id and its money.
		Object[] head = {(byte) 1, (byte) 1, owner, fee, (byte) 15, (byte) 0, (byte) 0, me, 1000};
		System.arraycopy(head, 0, values, 0, 9);
		for (int seat = 0; seat < 5; seat++) {
			// Seats 3 and 4 stay empty: id -1, empty name, money -1.
			int id = seat < 3 ? seat + 1 : -1;
			values[9 + seat * 4] = id;
			values[10 + seat * 4] = id == -1 ? "" : "P" + id;
			values[11 + seat * 4] = id == -1 ? -1 : 1000;
			values[12 + seat * 4] = Arrays.stream(ready).anyMatch(r -> r == id);
		}
		// The canvas loops of earlier tests run on the new screen too, never while its seats are empty.
		synchronized (SlotTableScreen.instance) {
			// Emptied first so no seat of an earlier table survives the new message.
			TableScreen.players.removeAllElements();
			serverSays(1, values);
		}
		settle();
	}

	// The requests as NetworkSender writes them: a code, the room, the table and the numbers.
	static byte[] requests(int[]... requests) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int[] request : requests) {
			// Code, room and table are single bytes and the rest are ints; for example {4, 1, 1,
			// 1, 4} gives 3 bytes and then 8.
			out.writeByte(request[0]);
			out.writeByte(request[1]);
			out.writeByte(request[2]);
			for (int i = 3; i < request.length; i++) {
				out.writeInt(request[i]);
			}
		}
		return bytes.toByteArray();
	}

	// Waits until the display has done all that was asked of it so far.
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Canvas.display.callSerially(done::countDown);
		// Waits at most one second and does not report a timeout, so a stuck display lets the test
		// go on.
		done.await(1, TimeUnit.SECONDS);
	}

	// What the display shows once it is of this kind, or null.
	static Displayable shown(Class<?> kind) throws InterruptedException {
		// At most five rounds of settle, so this waits up to about five seconds.
		for (int i = 0; i < 5 && !kind.isInstance(Canvas.display.getCurrent()); i++) {
			settle();
		}
		return kind.isInstance(Canvas.display.getCurrent()) ? Canvas.display.getCurrent() : null;
	}

	// The message shown over the table.
	static String message() throws InterruptedException {
		Alert alert = (Alert) shown(Alert.class);
		return alert == null ? null : alert.getString();
	}

	// A command on what the display shows, handed to its listener as the phone does.
	static void command(Command command, Displayable shown) throws Exception {
		// getCommandListener is not public, so it is reached through reflection.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		((CommandListener) listener.invoke(shown)).commandAction(command, shown);
	}

	// Chooses the menu entry with this label.
	static void choose(String label) throws Exception {
		List menu = (List) shown(List.class);
		// If no entry matches, the current selection is kept and still chosen; if several match,
		// the last one wins.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(label)) {
				menu.setSelectedIndex(i, true);
			}
		}
		command(List.SELECT_COMMAND, menu);
		settle();
	}

	// A key pressed between two of the canvas loop's frames.
	static void press(int key) {
		synchronized (SlotTableScreen.instance) {
			// The flag is set and handled under the screen's lock, so no frame of the loop runs in
			// between.
			Canvas.keys[key] = true;
			SlotTableScreen.instance.handleInput();
		}
	}
}
