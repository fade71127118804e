/*
 * Lets the table owner change the entry fee: run shows a numeric text box holding the current fee,
 * and commandAction brings the table canvas back, then sends request 7 with the typed fee.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Settings (table owner): the table's entry fee in a text box, sent to the server on OK.
public final class SettingsAction implements Runnable, CommandListener {

	private final TableScreen screen;

	public SettingsAction(TableScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		TextBox box = new TextBox("M\u1ee9c c\u01b0\u1ee3c", String.valueOf(screen.entryFee), 9, TextField.NUMERIC);
		box.addCommand(new Command("OK", Command.OK, 1));
		box.addCommand(new Command("Tr\u1edf v\u1ec1", Command.BACK, 1));
		box.setCommandListener(this);
		Canvas.display.setCurrent(box);
	}

	public final void commandAction(Command command, Displayable displayable) {
		Canvas.display.setCurrent(Canvas.instance);
		String fee = ((TextBox) displayable).getString();
		// Nothing is sent for Back or an empty box; nine digits at most (999999999) stay within
		// int range for parseInt.
		if (command.getCommandType() == Command.OK && fee.length() > 0) {
			NetworkSender.instance.send(7, TableScreen.roomId, TableScreen.tableId, new int[] {Integer.parseInt(fee)});
		}
	}
}
