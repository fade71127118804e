import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// The table's menu, shown as a list: choosing an entry goes back to the table and runs the entry.
public final class Menu implements CommandListener, Runnable {

	/**
	 * Sends nothing to the server before ending the MIDlet.
	 */
	public Button exitItem = new Button("Tho\u00e1t", new Runnable() {
		public void run() {
			BattleRound.current().finish();
		}
	});

	private Vector items;
	private Button chosen;

	public final void show(Vector items, int selected) {
		this.items = items;
		List list = new List("Menu", List.IMPLICIT);
		for (int i = 0; i < items.size(); i++) {
			list.append(((Button) items.elementAt(i)).label, null);
		}
		// selected must be a valid index into the list.
		list.setSelectedIndex(selected, true);
		list.setCommandListener(this);
		Canvas.display.setCurrent(list);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// In an IMPLICIT list, any command, selection included, runs the highlighted entry.
		chosen = (Button) items.elementAt(((List) displayable).getSelectedIndex());
		Canvas.display.setCurrent(Canvas.instance);
		// The entry runs once the table is back, so that what it shows stays over the table.
		Canvas.display.callSerially(this);
	}

	public final void run() {
		// An entry with a null action, such as the back entry, only returns to the table.
		if (chosen.action != null) {
			// callSerially runs this on the event thread, so the lock keeps the frame loop out
			// while the entry runs.
			synchronized (SlotTableScreen.instance) {
				chosen.action.run();
			}
		}
	}
}
