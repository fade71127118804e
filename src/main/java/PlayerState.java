import javax.microedition.lcdui.Graphics;

// A seat at the table (id -1 when empty): the player's name, money at the table (bet, shown as
// coins) and ready flag; GameMidlet.localPlayer also keeps the player's own money.
public final class PlayerState {

	/**
	 * -1 marks an empty seat, which countSeated, seatOf and the watch entry rely on.
	 */
	public int id = -1;
	public String name;
	public int bet;
	public int coins;
	public int money;
	public boolean ready;

	public final void setBet(int bet) {
		this.bet = bet;
		// coins mirrors the bet when it is set, and the watch entry lists coins.
		this.coins = bet;
	}

	public final void setMoney(int money) {
		this.money = money;
	}

	// The avatar stands with its bottom centre at (x, y).
	public final void drawAvatar(Graphics graphics, int x, int y) {
		// Every seat draws the same avatar, image 0.
		graphics.drawImage(TableScreen.avatarImages[0], x, y, Graphics.HCENTER | Graphics.BOTTOM);
	}

	// The table owner's name is drawn in the large font.
	public final void drawLabel(Graphics graphics, String text, int x, int y, int align, boolean owner) {
		(owner ? FontRenderer.largeFont : FontRenderer.smallFont).drawText(graphics, text, x, y, align);
	}
}
