import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Table screen for the six-slot game: slot grid, turn timer, projectiles and reward popups.
public final class SlotTableScreen extends TableScreen {

	public static SlotTableScreen instance;

	private Vector sparks = new Vector();             // short-lived spark effects
	private Vector projectiles = new Vector();        // flying projectiles between slots
	private Vector otherSeats = new Vector();         // seat indices (as strings) of the players other than the table owner
	private Vector floatTexts = new Vector();         // reward popups at the top of the screen
	private Vector slots = new Vector();              // the six slot states
	private Button skipTurnButton;
	private Button continueButton;
	
	private int slotsX;
	public int slotsY;

	private byte firstSelected = -1;                  // first slot picked in a turn
	private byte secondSelected = -1;                 // second slot picked
	private byte cursorIndex;                         // current grid cursor position
	private byte moveFrom;
	private byte moveTo;
	private byte moveSide;                            // player whose slot values are being shown or moved
	private byte taps;                                // taps on the slots this round

	public static int cellWidth;
	public static int cellHeight;
	private static int tileWidth;
	private static int tileHeight;
	
	private boolean[] sideLocked = new boolean[6];
	
	public byte[][] slotStates = new byte[5][6];
	private byte[] rewards = new byte[3];
	
	public byte turnTime;

	private byte flashTimer = 0;

	private byte turnPhase;
	private boolean awaitingSelection;
	private boolean moveInProgress;
	private boolean roundStarted;
	private boolean resultsShown;
	
	public boolean finished;
	
	private int[] scores;
	private static int tileAnchor = Graphics.TOP | Graphics.HCENTER;
	private static int iconAnchor = Graphics.BOTTOM | Graphics.HCENTER;
	
	private boolean inBattle = false;
	
	public static int slotWidth;
	public static int slotHeight;
	
	private byte unusedFlag = 0;

	// Checks the local player's money and the opponents' readiness, then asks to start the round.
	protected final void requestStart() {
		int unready = 0;
		int seatedPlayers = 0;
		int ready = 0;
		
		// Every seat whose id is not -1 counts, the local player included, which is why the fee
		// formula uses seatedPlayers - 1.
		for (int i = 0; i < TableScreen.players.size(); i++) {
			PlayerState player = (PlayerState) TableScreen.players.elementAt(i);
			if (player.id != -1) {
				seatedPlayers++;
			}
		}

		// The minimum balance is entryFee times the other occupied seats times 24; for example, a fee
		// of 10 with three seated players needs 10 * 2 * 24 = 480.
		if (GameMidlet.localPlayer.money < entryFee * (seatedPlayers - 1) * 24) {
			Canvas.showMessage(new StringBuffer("B\u1ea1n ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t ").append(entryFee * (seatedPlayers - 1) * 24).append("\u0111\u1ec3 b\u1eaft \u0111\u1ea7u ch\u01a1i").toString());
			return;
		}
		
		for (int i = 0; i < TableScreen.players.size(); i++) {
			PlayerState player = (PlayerState) TableScreen.players.elementAt(i);
			if (player.id != GameMidlet.localPlayer.id) {
				if (player.id != -1) {
					if (player.ready) {
						ready++;
					} else {
						unready++;
					}
				}
			}
		}
		
		// Starting is refused unless at least one other seat is ready and no other occupied seat
		// is not, so every other occupied seat must be ready.
		if (ready == 0 || unready > 0) {
			Canvas.showMessage("\u0110\u1ed1i th\u1ee7 ch\u01b0a s\u1eb5n s\u00e0ng");
			return;
		} else if (entryFee > GameMidlet.localPlayer.money) {
			Canvas.showMessage("B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n c\u01b0\u1ee3c.");
		} else {
			Canvas.showNotice("\u0110ang b\u1eaft \u0111\u1ea7u");
			resetPending();
			SoundPlayer.instance().play(TableScreen.roomId, TableScreen.tableId);
		}
	}

	// Builds the in-game menu entries shown when the player is at the table.
	protected final void openMenu() {
		RoomInfo room = (RoomInfo) GameSession.current().rooms.elementAt(GameSession.current().roomIndex);

		Button settingsItem = new Button("C\u00e0i \u0111\u1eb7t", new SettingsAction(this));
		Button findItem = new Button("T\u00ecm ng\u01b0\u1eddi ch\u01a1i", new FindPlayerAction(this));

		Vector items = new Vector();
		int totalPlayers = TableScreen.countSeated();

		// Only the table owner gets the settings entry, and only while no round is running
		if (TableScreen.ownerId == GameMidlet.localPlayer.id && !playing && room.status != 3) {
			items.addElement(settingsItem);
		}
		if (totalPlayers > 1 && !playing) {
			items.addElement(inviteItem);
		}
		if (!playing) {
			items.addElement(joinItem);
			items.addElement(watchItem);
		}

		items.addElement(TableScreen.infoItem);
		items.addElement(TableScreen.quitItem);
		
		if (GameSession.current() != null && !playing) {
			items.addElement(GameSession.shareItem);
		}

		if (gameMode != 3) {
			if (GameMidlet.localPlayer.id == TableScreen.ownerId) {
				if (!playing && room.status != 3) {
					items.addElement(findItem);
				}
			}
		}
		
		if (!playing) {
			items.addElement(Canvas.sideMenu.exitItem);
		}

		items.addElement(backItem);
		Canvas.menu.show(items, 0);
	}


	private void resetState() {
		// Reset the row of rewards, the locked sides and the slot values.
		for (int i = 0; i < this.rewards.length; i++) {
			this.rewards[i] = -1;
		}
		for (int i = 0; i < this.sideLocked.length; i++) {
			this.sideLocked[i] = false;
		}
		for (int i = 0; i < this.slotStates.length; i++) {
			for (int j = 0; j < this.slotStates[i].length; j++) {
				this.slotStates[i][j] = 0;
			}
		}
	}

	public SlotTableScreen() {
		// Cache cell/tile sprite sheet dimensions and reset the round data.
		cellWidth = Sprites.cellSheet.getWidth();
		// Each sheet holds four frames stacked vertically, so one frame is a quarter of the
		// sheet's height.
		cellHeight = Sprites.cellSheet.getHeight() / 4;
		tileWidth = Sprites.tileSheet.getWidth();
		tileHeight = Sprites.tileSheet.getHeight() / 4;
		slotWidth = Sprites.slotImages[0].getWidth();
		slotHeight = Sprites.slotImages[0].getHeight();
		resetState();
		scores = null;
		layoutSlots();
		skipTurnButton = new Button("B\u1ecf l\u01b0\u1ee3t", new SkipTurnAction(this));
		this.continueButton = new Button("Ti\u1ebfp t\u1ee5c", new ContinueAction(this));
	}

	// Show a floating "+amount" moving from one seat to another.
	public final void showScoreDelta(byte fromSeat, byte toSeat, int delta) {
		if (delta != 0) {
			int absDelta = Math.abs(delta);
			int fromX;
			int fromY;
			int toX;
			int toY;
			int fromOffsetX = 0;
			int toOffsetX = 0;
			int fromOffsetY = 0;

			// -1 stands for the spot at the bottom centre of the screen
			if (fromSeat != -1) {
				// Seats below index 2 shift right by 30 pixels and seats above 2 shift left; seat
				// 2 stays centred.
				if (TableScreen.seatIndex[fromSeat] < 2) {
					fromOffsetX = 30;
				} else if (TableScreen.seatIndex[fromSeat] > 2) {
					fromOffsetX = -30;
				}
				fromX = TableScreen.seatPositions[TableScreen.seatIndex[fromSeat]].x + fromOffsetX;
				fromY = TableScreen.seatPositions[TableScreen.seatIndex[fromSeat]].y + 10;
			} else {
				fromX = Canvas.centerX;
				fromY = Canvas.screenBottom - 28 + 10;
			}

			if (toSeat != -1) {
				if (TableScreen.seatIndex[toSeat] < 2) {
					toOffsetX = 30;
				} else if (TableScreen.seatIndex[toSeat] > 2) {
					toOffsetX = -30;
				}
				toX = TableScreen.seatPositions[TableScreen.seatIndex[toSeat]].x + toOffsetX;
				toY = TableScreen.seatPositions[TableScreen.seatIndex[toSeat]].y + 10;
			} else {
				toX = Canvas.centerX;
				toY = Canvas.screenBottom - 28 + 10;
			}

			Canvas.showFloatText(new StringBuffer("+").append(absDelta).toString(), fromX, fromY, toX, toY);
		}
	}

	// Refuses to leave the table while a round is being played.
	protected final void onLeaveAttempt() {
		if (this.inBattle) {
			if (this.playing) {
				Canvas.showMessage("B\u1ea1n kh\u00f4ng th\u1ec3 r\u1eddi b\u00e0n khi v\u00e1n c\u00f2n \u0111ang ch\u01a1i");
				return;
			}
		}
		super.onLeaveAttempt();
	}

	// Reset all round state and mark that no round is being played.
	public final void resetAll() {
		// Clear per-round selection state, timers, and visual effects.
		firstSelected = -1;
		secondSelected = -1;
		moveFrom = 0;
		moveTo = 0;
		moveSide = 0;
		awaitingSelection = false;
		moveInProgress = false;
		roundStarted = false;
		flashTimer = 0;
		finished = false;
		sparks.removeAllElements();
		projectiles.removeAllElements();
		floatTexts.removeAllElements();
		taps = 0;
		resultsShown = false;
		playing = false;
		currentTurn = -1;
		turnPhase = 0;
		submitted = false;
		this.inBattle = false;
		resetState();
		for (int i = 0; i < slots.size(); i++) {
			SlotState slot = (SlotState) slots.elementAt(i);
			slot.chips = 0;
		}
	}

	// Lay out the six slots in two rows of three.
	private void layoutSlots() {
		slots.removeAllElements();
		// The grid is centred on the screen: half the screen width, less one and a half slot
		// widths, less the 10-pixel gap.
		slotsX = Canvas.screenWidth / 2 - slotWidth - slotWidth / 2 - 10;
		slotsY = Canvas.screenHeight / 2 - slotHeight - 12;
		
		for (int i = 0; i < 6; i++) {
			SlotState slot = new SlotState();
			slot.index = i;
			// Slot i sits in column i % 3 and row i / 3; for example, slot 4 is in column 1, row
			// 1.
			slot.x = slotsX + (i % 3) * (slotWidth + 10);
			slot.y = slotsY + (i / 3) * (slotHeight + 8);
			slots.addElement(slot);
		}
	}

	// Send the selected pair to the server after the local turn is confirmed.
	private void confirmSelection() {
		// A pair cannot be sent while a move animation is still running; the second pick is then
		// dropped, so that it can be made again.
		if (!moveInProgress) {
			resetPending();
			finished = true;
			NetworkSender.instance.sendMove(TableScreen.roomId, TableScreen.tableId, firstSelected, secondSelected);
			submitted = true;
			currentTurn = -1;
			this.inBattle = true;
		} else {
			secondSelected = -1;
		}
	}

	// Tells the server the local player has finished the turn.
	public final void submitTurn() {
		resetPending();
		submitted = true;
		NetworkSender.instance.sendSubmit(TableScreen.roomId, TableScreen.tableId);
	}

	// Called when the local player leaves the table.
	public final void leaveTable() {
		resultShown = false;
		playing = false;
		submitted = false;
		this.inBattle = false;
		hideMenus();
		Canvas.showNotice("\u0110ang r\u1eddi b\u00e0n");
		BattleRound.current().finish();
		SoundPlayer.instance().stop(TableScreen.roomId, TableScreen.tableId);
		SoundPlayer.instance().stopAll(TableScreen.roomId);
		resetAll();
	}

	// Count a tap on the cursor slot and spawn a spark on every slot, styled by the local player's seat.
	private void placeChip() {
		SlotState slot = (SlotState) slots.elementAt(cursorIndex);
		slot.chips++;
		for (int i = 0; i < 6; i++) {
			SlotState other = (SlotState) slots.elementAt(i);
			// The spark style comes from the local player's position among the other players:
			// position 0 uses style 3, and positions 1 to 3 use styles 0 to 2.
			int position = indexOfSeat(otherSeats, TableScreen.seatOf(GameMidlet.localPlayer.id));
			switch (position) {
			case 0:
				this.addSpark(other.x + slotWidth / 2, other.y + slotHeight / 2, other.chips, 3);
				break;
			case 1:
				this.addSpark(other.x + slotWidth / 2, other.y + slotHeight / 2, other.chips, 0);
				break;
			case 2:
				this.addSpark(other.x + slotWidth / 2, other.y + slotHeight / 2, other.chips, 1);
				break;
			case 3:
				this.addSpark(other.x + slotWidth / 2, other.y + slotHeight / 2, other.chips, 2);
				break;
			default:
				break;
			}
		}
	}

	// Draw the reward popups.
	private void drawFloatTexts(Graphics graphics) {
		if (floatTexts.size() > 0) {
			for (int i = 0; i < this.floatTexts.size(); i++) {
				FloatingText floatText = (FloatingText) this.floatTexts.elementAt(i);
				floatText.draw(graphics);
			}
		}
	}

	// Spawn a projectile on every slot carrying the current side's slot values.
	private void showSideChips() {
		int i = 0;
		while (i < 6) {
			SlotState slot = (SlotState) slots.elementAt(i);
			// Position 0 in otherSeats maps to style 3 and positions 1 to 3 map to styles 0 to 2,
			// the same mapping placeChip uses.
			switch (indexOfSeat(otherSeats, moveSide)) {
				case 0:
					this.addProjectile(slot.x, slot.y, slot.x, slot.y, this.slotStates[moveSide][i], 3, i, i, false);
					break;
				case 1:
					this.addProjectile(slot.x, slot.y, slot.x, slot.y, this.slotStates[moveSide][i], 0, i, i, false);
					break;
				case 2:
					this.addProjectile(slot.x, slot.y, slot.x, slot.y, this.slotStates[moveSide][i], 1, i, i, false);
					break;
				case 3:
					this.addProjectile(slot.x, slot.y, slot.x, slot.y, this.slotStates[moveSide][i], 2, i, i, false);
					break;
				default:
					break;
			}
			++i;
		}
	}

	// Spawn a spark effect at (x, y) of the given type.
	private void addSpark(int x, int y, int chips, int style) {
		SparkEffect spark = new SparkEffect(x, y, chips, style);
		this.sparks.addElement(spark);
	}

	// Spawn a reward popup at (x, 10).
	private void addFloatText(int x, int y, int targetX, int targetY, boolean flag) {
		// The y argument and the flag are not used; every popup is placed at y = 10 and is created
		// with its flag set to false.
		FloatingText popup = new FloatingText(x, 10, targetX, targetY, false);
		this.floatTexts.addElement(popup);
	}

	// Spawn a flying projectile from one slot position to another.
	private void addProjectile(int x, int y, int targetX, int targetY, int chips, int style, int sourceSlot, int targetSlot, boolean retarget) {
		// The retarget argument is ignored; new projectiles always start with retarget false, and
		// updateState sets it later.
		ProjectileEffect projectile = new ProjectileEffect(x, y, targetX, targetY, chips, style, sourceSlot, targetSlot, false);
		this.projectiles.addElement(projectile);
	}

	// Draw the table owner's or a ready player's marker next to the avatar.
	private void drawPlayerIcon(Graphics graphics, PlayerState player, int anchorX, int anchorY, int anchor) {
		if (!playing) {
			if (player.id == TableScreen.ownerId) {
				graphics.drawImage(TableScreen.avatarImages[6], anchorX, anchorY, anchor);
			} else if (player.ready) {
				graphics.drawImage(TableScreen.avatarImages[5], anchorX, anchorY, anchor);
			}
		} else if (player.id == TableScreen.ownerId) {
			if (GameMidlet.localPlayer.id != TableScreen.ownerId) {
				graphics.drawImage(TableScreen.avatarImages[6], anchorX, anchorY, anchor);
			}
		} else if (player.ready) {
			graphics.drawImage(TableScreen.avatarImages[5], anchorX, anchorY, anchor);
		}
	}

	// Server broadcast: it is now a specific player's turn to pick slots.
	public final void onPlayerTurn(byte seat) {
		int mySeat = TableScreen.seatOf(GameMidlet.localPlayer.id);
		// The local player's own turn unlocks its side and enters selection phase 2, which the
		// timeout in updateState then submits.
		if (mySeat == seat) {
			this.sideLocked[mySeat] = false;
			this.awaitingSelection = true;
			this.rightKey = null;
			this.turnPhase = 2;
			this.finished = false;
		}
		this.currentTurn = seat;
		// The turn timer is reset to turnTime, measured in seconds against TableScreen.elapsed.
		TableScreen.turnDeadline = this.turnTime;
		this.refreshTurn();
		if (!this.roundStarted) {
			this.roundStarted = true;
		}
		if (GameMidlet.localPlayer.id != TableScreen.ownerId) {
			if (mySeat == seat) {
				this.leftKey = this.selectButton;
				this.leftKey.label = "Ch\u1ecdn";
				this.rightKey = this.skipTurnButton;
			}
		}
	}

	// Draw every seated player's avatar, name and money; the current player's blink during a round.
	public final void drawPlayers(Graphics graphics) {
		for (int i = 0; i < TableScreen.players.size(); i++) {
			PlayerState player = (PlayerState) TableScreen.players.elementAt(i);
			if (player.id != -1) {
				// On screens 240 pixels tall or less, seat 2 is drawn 40 pixels lower.
				if (Canvas.screenHeight > 240) {
					player.drawAvatar(graphics, TableScreen.seatPositions[TableScreen.seatIndex[i]].x, TableScreen.seatPositions[TableScreen.seatIndex[i]].y);
					drawPlayerIcon(graphics, player, TableScreen.seatPositions[TableScreen.seatIndex[i]].x, TableScreen.seatPositions[TableScreen.seatIndex[i]].y, iconAnchor);
					int nameOffsetY = 0;

					if (playing || submitted) { if (TableScreen.seatIndex[i] == 2) { nameOffsetY = -60; } }

					// During a round, the current player's name is hidden on ticks 0 to 10 of
					// every 20, which makes it blink; in mode 3 the blink applies to the name
					// only.
					if (!(gameMode == 3) || (gameMode == 3) && !(i == this.currentTurn) || (Canvas.tick % 20) > 10 || !this.playing) {
						player.drawLabel(graphics, player.name, TableScreen.nameLayouts[TableScreen.seatIndex[i]].x, TableScreen.nameLayouts[TableScreen.seatIndex[i]].y + nameOffsetY, TableScreen.nameLayouts[TableScreen.seatIndex[i]].align, player.id == TableScreen.ownerId);
					}

					if (!(i == this.currentTurn) || (Canvas.tick % 20) > 10 || !this.playing) {
						int offsetX = 0;
						if (TableScreen.nameLayouts[TableScreen.seatIndex[i]].align == 0) {
							offsetX = 14;
						}
						if (player.bet != -1) {
							FontRenderer.smallFont.drawText(graphics, new StringBuffer(String.valueOf(player.coins)).append("$").toString(), TableScreen.nameLayouts[TableScreen.seatIndex[i]].x - offsetX, TableScreen.nameLayouts[TableScreen.seatIndex[i]].y + 12 + nameOffsetY, TableScreen.nameLayouts[TableScreen.seatIndex[i]].align);
						}
					}
				}
				else {
					if (TableScreen.seatIndex[i] != 2) {
						player.drawAvatar(graphics, TableScreen.seatPositions[TableScreen.seatIndex[i]].x, TableScreen.seatPositions[TableScreen.seatIndex[i]].y);
						drawPlayerIcon(graphics, player, TableScreen.seatPositions[TableScreen.seatIndex[i]].x, TableScreen.seatPositions[TableScreen.seatIndex[i]].y, iconAnchor);
						int nameOffsetY = 0;
						
						if (playing || submitted) { if (TableScreen.seatIndex[i] == 2) { nameOffsetY = -60; } }

						if (!(gameMode == 3) || (gameMode == 3) && !(i == this.currentTurn) || (Canvas.tick % 20) > 10 || !this.playing) {
							player.drawLabel(graphics, player.name, TableScreen.nameLayouts[TableScreen.seatIndex[i]].x, TableScreen.nameLayouts[TableScreen.seatIndex[i]].y + nameOffsetY, TableScreen.nameLayouts[TableScreen.seatIndex[i]].align, player.id == TableScreen.ownerId);
						}

						if (!(i == this.currentTurn) || (Canvas.tick % 20) > 10 || !this.playing) {
							int offsetX = 0;
							if (TableScreen.nameLayouts[TableScreen.seatIndex[i]].align == 0) {
								offsetX = 14;
							}
							if (player.bet != -1) {
								FontRenderer.smallFont.drawText(graphics, new StringBuffer(String.valueOf(player.coins)).append("$").toString(), TableScreen.nameLayouts[TableScreen.seatIndex[i]].x - offsetX, TableScreen.nameLayouts[TableScreen.seatIndex[i]].y + 12 + nameOffsetY, TableScreen.nameLayouts[TableScreen.seatIndex[i]].align);
							}
						}
					}
					else {
						player.drawAvatar(graphics, TableScreen.seatPositions[TableScreen.seatIndex[i]].x, TableScreen.seatPositions[TableScreen.seatIndex[i]].y + 40);
						drawPlayerIcon(graphics, player, TableScreen.seatPositions[TableScreen.seatIndex[i]].x, TableScreen.seatPositions[TableScreen.seatIndex[i]].y + 40, iconAnchor);
						int nameOffsetY = 0;
						
						if (playing || submitted) { if (TableScreen.seatIndex[i] == 2) { nameOffsetY = -60; } }

						if (!(gameMode == 3) || (gameMode == 3) && !(i == this.currentTurn) || (Canvas.tick % 20) > 10 || !this.playing) {
							player.drawLabel(graphics, player.name, TableScreen.nameLayouts[TableScreen.seatIndex[i]].x, TableScreen.nameLayouts[TableScreen.seatIndex[i]].y + nameOffsetY + 40, TableScreen.nameLayouts[TableScreen.seatIndex[i]].align, player.id == TableScreen.ownerId);
						}

						if (!(i == this.currentTurn) || (Canvas.tick % 20) > 10 || !this.playing) {
							int offsetX = 0;
							if (TableScreen.nameLayouts[TableScreen.seatIndex[i]].align == 0) {
								offsetX = 14;
							}
							if (player.bet != -1) {
								FontRenderer.smallFont.drawText(graphics, new StringBuffer(String.valueOf(player.coins)).append("$").toString(), TableScreen.nameLayouts[TableScreen.seatIndex[i]].x - offsetX, TableScreen.nameLayouts[TableScreen.seatIndex[i]].y + 12 + nameOffsetY + 40, TableScreen.nameLayouts[TableScreen.seatIndex[i]].align);
							}
						}
					}
				}
			}
		}
	}

	// Main screen renderer: background, slots, players, effects and popups.
	public final void renderScreen(Graphics graphics) {
		super.renderScreen(graphics);
		if (this.slots.size() > 0) {
			if (this.firstSelected != -1) {
				graphics.setColor(0xffffff);
				if ((Canvas.tick % 20) > 10) {
					graphics.fillRect(this.slotsX + (this.firstSelected % 3) * (slotWidth + 10), this.slotsY + (this.firstSelected / 3) * (slotHeight + 8), slotWidth, slotHeight);
				}
			}
			if (this.secondSelected != -1) {
				graphics.setColor(0x10f9b4);
				if ((Canvas.tick % 20) > 10) {
					graphics.fillRect(this.slotsX + (this.secondSelected % 3) * (slotWidth + 10), this.slotsY + (this.secondSelected / 3) * (slotHeight + 8), slotWidth, slotHeight);
				}
			}
			for (int i = 0; i < this.slots.size(); i++) {
				SlotState slot = (SlotState) this.slots.elementAt(i);
				graphics.drawImage(Sprites.slotImages[slot.index], this.slotsX + (i % 3) * (slotWidth + 10), this.slotsY + (i / 3) * (slotHeight + 8), Graphics.TOP | Graphics.LEFT);
			}
		}
		drawPlayers(graphics);
		if (this.playing) {
			if (!this.resultShown) {
				for (int i = 0; i < TableScreen.players.size(); i++) {
					PlayerState player = (PlayerState) TableScreen.players.elementAt(i);
					// Every occupied seat matches this test, since the first condition adds
					// nothing once id != -1 is checked.
					if (player.id == TableScreen.ownerId || player.id != -1) {
						int position = indexOfSeat(this.otherSeats, TableScreen.seatOf(player.id));
						if (position == 1) {
							graphics.drawRegion(Sprites.tileSheet, 0, 0 * tileHeight, tileWidth, tileHeight, 0, TableScreen.seatPositions[TableScreen.seatIndex[i]].x, TableScreen.seatPositions[TableScreen.seatIndex[i]].y + 34, tileAnchor);
						}
						if (position == 2) {
							graphics.drawRegion(Sprites.tileSheet, 0, 1 * tileHeight, tileWidth, tileHeight, 0, TableScreen.seatPositions[TableScreen.seatIndex[i]].x, TableScreen.seatPositions[TableScreen.seatIndex[i]].y + 34, tileAnchor);
						}
						if (position == 3) {
							graphics.drawRegion(Sprites.tileSheet, 0, 2 * tileHeight, tileWidth, tileHeight, 0, TableScreen.seatPositions[TableScreen.seatIndex[i]].x, TableScreen.seatPositions[TableScreen.seatIndex[i]].y + 34, tileAnchor);
						}
						if (position == 0) {
							graphics.drawRegion(Sprites.tileSheet, 0, 3 * tileHeight, tileWidth, tileHeight, 0, TableScreen.seatPositions[TableScreen.seatIndex[i]].x, TableScreen.seatPositions[TableScreen.seatIndex[i]].y + 34, tileAnchor);
						}
					}
				}
			}
		}
		if (playing || submitted) {
			int secondsLeft = TableScreen.turnDeadline - TableScreen.elapsed;
			// The countdown is drawn only while time is left and no reward popups are on screen.
			if (secondsLeft > 0) {
				if (!resultShown && this.floatTexts.size() <= 0) {
					FontRenderer.largeFont.drawText(graphics, String.valueOf(secondsLeft), Canvas.centerX, 10, 2);
				}
			}
			if (this.roundStarted) {
				// flashTimer stops at 100, so the start banner shows only for the first 50 frames
				// of a round.
				if (this.flashTimer < 100) {
					this.flashTimer++;
				} else {
					this.flashTimer = 100;
				}
				if (this.flashTimer < 50) {
					FontRenderer.largeFont.drawText(graphics, "B\u1eaeT \u0110\u1ea6U T\u1ea2", Canvas.centerX, slotsY - 40, 2);
				}
			}
		}
		if (this.sparks.size() > 0) {
			for (int i = 0; i < this.sparks.size(); i++) {
				SparkEffect sparkEffect = (SparkEffect) this.sparks.elementAt(i);
				if (sparkEffect.life > 0) {
					sparkEffect.draw(graphics);
				}
			}
		}
		if (this.projectiles.size() > 0) {
			for (int i = 0; i < this.projectiles.size(); i++) {
				ProjectileEffect projectile = (ProjectileEffect) this.projectiles.elementAt(i);
				if (projectile.chips > 0) {
					projectile.draw(graphics);
				}
			}
		}
		// The cursor arrow bobs by Canvas.tick % 4 pixels and is hidden while reward popups are on
		// screen.
		if (GameMidlet.localPlayer.id != TableScreen.ownerId) {
			if (playing) {
				if (floatTexts.size() == 0) {
					graphics.drawImage(ArrowImage.image, this.slotsX + slotWidth / 2 + ((this.cursorIndex % 3) * (slotWidth + 10)), this.slotsY + slotHeight / 2 + ((this.cursorIndex / 3) * (slotHeight + 8)) + (Canvas.tick % 4) + 5, SparkEffect.anchor);
				}
			}
		}
		drawFloatTexts(graphics);
		super.renderOverlay(graphics);
		super.renderHud(graphics);
	}

	// Send the slot states to the server.
	private void sendSlots() {
		resetPending();
		this.finished = true;
		NetworkSender.instance.sendSlots(this.slots, TableScreen.roomId, TableScreen.tableId);
		sparks.removeAllElements();
	}

	// Process touch + key input on the slot grid.
	public final void handleInput() {
		super.handleInput();

		// Input on the grid stops once the local player's side is locked, and always stops for the
		// player whose id equals TableScreen.ownerId.
		if (sideLocked[TableScreen.seatOf(GameMidlet.localPlayer.id)] || GameMidlet.localPlayer.id == TableScreen.ownerId) return;
		
		// The pointer flag is cleared before the hit test, so a tap is used once even when it
		// misses every slot.
		if (!this.finished && this.playing && !this.resultShown && this.slots.size() > 0 && Canvas.pointerPressed) {
			Canvas.pointerPressed = false;
			for (int i = 0; i < this.slots.size(); i++) {
				SlotState slot = (SlotState) this.slots.elementAt(i);
				if (Canvas.pointerX >= slot.x && Canvas.pointerX <= slot.x + slotWidth && Canvas.pointerY >= slot.y && Canvas.pointerY <= slot.y + slotHeight) {
					this.cursorIndex = (byte) i;
					// Outside the selection phase a tap puts a chip on the slot, with its sparks, six taps
					// a round at most.
					if (!this.awaitingSelection) {
						if (!this.sideLocked[TableScreen.seatOf(GameMidlet.localPlayer.id)]) {
							if (this.taps < 6) {
								this.placeChip();
							}
							this.taps++;
						}
						break;
					}
					// Once both picks are made, further taps are ignored until confirmSelection
					// has sent them and the state is reset.
					if (this.secondSelected != -1) {
						break;
					}
					if (this.firstSelected == -1) {
						this.firstSelected = this.cursorIndex;
						this.selectButton.label = "T\u1ea3";
						this.setRetryPrompt();
						break;
					}
					// The second tap can land on the same slot as the first; the pair is sent
					// either way.
					this.secondSelected = this.cursorIndex;
					this.confirmSelection();
					break;
				}
			}
		}
		if (Canvas.keys[6]) {
			Canvas.keys[6] = false;
			// Left and right wrap around all six slots, so right from slot 5 goes to slot 0.
			this.cursorIndex++;
			if (this.cursorIndex > 5) {
				this.cursorIndex = 0;
			}
			return;
		}
		if (Canvas.keys[4]) {
			Canvas.keys[4] = false;
			this.cursorIndex--;
			if (this.cursorIndex < 0) {
				this.cursorIndex = 5;
			}
			return;
		}
		if (Canvas.keys[8]) {
			Canvas.keys[8] = false;
			// Up and down move by a whole row of three and do nothing at the top or bottom edge
			// instead of wrapping.
			if (this.cursorIndex / 3 < 1) {
				this.cursorIndex += 3;
			}
			return;
		}
		if (Canvas.keys[2]) {
			Canvas.keys[2] = false;
			if (this.cursorIndex > 2) {
				this.cursorIndex -= 3;
			}
			return;
		}
	}

	// Resets the round state together with the base screen.
	protected final void onReset() {
		super.onReset();
		resetAll();
	}

	// Per-frame update: turn timeout, projectile moves and reward popups.
	public final void updateState() {
		super.updateState();
		TableScreen.elapsed = (int) (System.currentTimeMillis() / 1000L - TableScreen.startedAt);
		// When the turn timer runs out, each phase fires its network send once, because turnPhase
		// moves on before the send.
		if (this.playing && !this.resultShown && !this.submitted && TableScreen.turnDeadline - TableScreen.elapsed < 0) {
			this.finished = true;
			if (GameMidlet.localPlayer.id != TableScreen.ownerId) {
				// Phase 0 (placing) becomes 1 and sends the slot states; phase 2 (picking) becomes
				// 3 and submits the turn.
				if (this.turnPhase == 0) {
					this.turnPhase = 1;
					this.sendSlots();
				}
				if (this.turnPhase == 2) {
					this.turnPhase = 3;
					this.submitTurn();
				}
			}
		}
		if (this.projectiles.size() > 0 && this.slots.size() > 0) {
			for (int i = 0; i < this.projectiles.size(); i++) {
				ProjectileEffect projectile = (ProjectileEffect) this.projectiles.elementAt(i);
				projectile.update();
				// The element is removed while the loop index keeps counting up, so the next
				// projectile moves into slot i and is only updated on the next frame.
				if (projectile.finished) {
					this.projectiles.removeElement(projectile);
					// When a queued move's projectile lands, a new projectile is spawned on the
					// target slot showing that side's value, and the move is marked done.
					if (this.moveInProgress) {
						SlotState slot = (SlotState) this.slots.elementAt(this.moveTo);
						switch (indexOfSeat(this.otherSeats, this.moveSide)) {
							case 0:
								this.addProjectile(slot.x, slot.y, slot.x, slot.y, this.slotStates[this.moveSide][this.moveTo], 3, this.moveTo, this.moveTo, false);
								break;
							case 1:
								this.addProjectile(slot.x, slot.y, slot.x, slot.y, this.slotStates[this.moveSide][this.moveTo], 0, this.moveTo, this.moveTo, false);
								break;
							case 2:
								this.addProjectile(slot.x, slot.y, slot.x, slot.y, this.slotStates[this.moveSide][this.moveTo], 1, this.moveTo, this.moveTo, false);
								break;
							case 3:
								this.addProjectile(slot.x, slot.y, slot.x, slot.y, this.slotStates[this.moveSide][this.moveTo], 2, this.moveTo, this.moveTo, false);
								break;
							default:
								break;
						}
						this.moveInProgress = false;
					}
				}
			}
			// This reads slots.elementAt(moveTo) on every frame with projectiles, so moveTo must
			// always be in the range 0 to 5 even when no move is queued.
			SlotState slot = (SlotState) this.slots.elementAt(this.moveTo);
			if (this.moveInProgress) {
				// Only the moving side's projectiles aimed at the source slot of the move are sent
				// on to the target slot's position; the side's style is the one showSideChips gives it.
				int moveStyle = (indexOfSeat(this.otherSeats, this.moveSide) + 3) % 4;
				for (int index = 0; index < this.projectiles.size(); ++index) {
					ProjectileEffect projectile = (ProjectileEffect) this.projectiles.elementAt(index);
					if (projectile.targetSlot != this.moveFrom || projectile.style != moveStyle) continue;
					projectile.targetX = slot.x;
					projectile.targetY = slot.y;
					projectile.retarget = true;
				}
			}
		}
		if (this.floatTexts.size() > 0) {
			for (int i = 0; i < this.floatTexts.size(); i++) {
				FloatingText floatText = (FloatingText) this.floatTexts.elementAt(i);
				floatText.update();
				// After scores arrive, each popup i shows rewards[i]; the popups and rewards both
				// hold three entries when set up by layoutRewards.
				if (resultsShown) {
					floatText.value = rewards[i];
					floatText.visible = true;
				}
			}
		}
		refreshItems();
	}

	// Apply server scores to every seated player's money.
	public final void applyScores(int[] updatedScores) {
		this.scores = updatedScores;
		this.resultsShown = true;
		submitted = false;
		this.inBattle = false;
		this.resultShown = true;
		this.rightKey = null;
		this.roundStarted = false;
		this.flashTimer = 0;
		this.leftKey = this.continueButton;
		// scores is indexed by seat number, one for each seat at the table.
		for (byte i = 0; i < TableScreen.players.size(); i++) {
			PlayerState player = (PlayerState) TableScreen.players.elementAt(i);
			if (player.id != -1) {
				this.showPlayerText(player.id, String.valueOf(this.scores[i]));
				RoomInfo room = (RoomInfo) GameSession.current().rooms.elementAt(GameSession.current().roomIndex);
				// In a room with status 3, only the local player's bet is updated from the scores.
				if (room.status != 3) {
					player.setBet(player.bet + this.scores[i]);
				} else if (player.id == GameMidlet.localPlayer.id) {
					player.setBet(player.bet + this.scores[i]);
				}
				if (GameMidlet.localPlayer.id == player.id) {
					GameMidlet.localPlayer.setMoney(GameMidlet.localPlayer.money + this.scores[i]);
				}
			}
		}
	}

	// Clears the finished round's state.
	protected final void clearRoundState() {
		// Reset all per-round flags, effects and selections.
		resultShown = false;
		playing = false;
		submitted = false;
		currentTurn = -1;
		scores = null;
		sparks.removeAllElements();
		projectiles.removeAllElements();
		firstSelected = -1;
		secondSelected = -1;
	}

	// The round is over: show the slot values of the current side.
	public final void showResults() {
		playing = false;
		submitted = true;
		this.showSideChips();
	}

	// Select key: acts on the slot under the cursor.
	public final void selectSlot() {
		if (!awaitingSelection) {
			if (!sideLocked[TableScreen.seatOf(GameMidlet.localPlayer.id)]) {
				if (taps < 6) {
					placeChip();
				}
				taps++;
			} 
		} else {
			if (secondSelected != -1) {
				return;
			} else if (firstSelected == -1) {
				firstSelected = cursorIndex;
				selectButton.label = "T\u1ea3";
				setRetryPrompt();
			} else {
				secondSelected = cursorIndex;
				confirmSelection();
			}
		}
	}

	// Undo partial turn state when the user presses the cancel soft key.
	protected final void cancelSelection() {
		if (!awaitingSelection) {
			if (!sideLocked[TableScreen.seatOf(GameMidlet.localPlayer.id)]) {
				// Ending the placement phase early moves to phase 1, so the timeout in updateState
				// will not send the slot states a second time.
				turnPhase = 1;
				sendSlots();
			}
		} else {
			// Cancel only clears the first pick; once the second pick is made, confirmSelection
			// has already sent the pair.
			if (firstSelected != -1) {
				firstSelected = -1;
				selectButton.label = "Ch\u1ecdn";
				rightKey = skipTurnButton;
			} 
		}
	}

	// Set both soft keys for placing slots at the start of a round.
	public final void setConfirmMode() {
		this.leftKey = this.selectButton;
		this.rightKey = this.confirmButton;
		this.leftKey.label = "\u0110\u1eb7t";
		this.rightKey.label = "Xong";
	}

	// Relabel the right soft key as "choose again" after the first pick.
	private void setRetryPrompt() {
		this.rightKey = this.confirmButton;
		this.rightKey.label = "Ch\u1ecdn l\u1ea1i";
	}

	/**
	 * otherSeats stores seat numbers as strings, so the lookup turns the number into a string
	 * first; -1 means the seat is not in the list.
	 */
	private static int indexOfSeat(Vector seats, int seat) {
		return seats.indexOf(String.valueOf(seat));
	}

	// Rebuild the seat indices of the players other than the table owner.
	public final void refreshSeats() {
		super.refreshSeats();
		otherSeats.removeAllElements();
		for (int i = 0; i < TableScreen.players.size(); i++) {
			PlayerState player = (PlayerState) TableScreen.players.elementAt(i);
			if (player.id != TableScreen.ownerId) {
				this.otherSeats.addElement(String.valueOf(i));
			}
		}
	}

	// Reset everything for a fresh round at this table.
	public final void startRound(byte seconds) {
		
		Canvas.clearInput();
		
		// resetAll clears playing, so playing must be set again after it, as done below.
		resetAll();
		clearSeatTexts();
		otherSeats.removeAllElements();
		
		for (int i = 0; i < TableScreen.players.size(); i++) {
			PlayerState player = (PlayerState) TableScreen.players.elementAt(i);
			if (player.id != TableScreen.ownerId) {
				this.otherSeats.addElement(String.valueOf(i));
			}
		}
		if (GameMidlet.localPlayer.id != TableScreen.ownerId) {
			this.setConfirmMode();
		} else {
			this.leftKey = null;
			this.rightKey = null;
		}
		resultShown = false;
		playing = true;
		TableScreen.turnDeadline = seconds;
		refreshTurn();
	}

	// Lock a player's side and show its slot values.
	public final void lockSide(byte side) {
		this.moveSide = side;
		this.sideLocked[this.moveSide] = true;
		this.showSideChips();
	}

	// Queue a move of a player's value from one slot to another.
	public final void queueMove(byte side, byte from, byte to) {
		// A move from a slot to itself is ignored and changes no state.
		if (from != to) {
			this.moveSide = side;
			this.moveFrom = from;
			this.moveTo = to;
			this.moveInProgress = true;
			this.turnPhase = 3;
		}
	}

	// Store the rewards and place three popups across the top, once.
	public final void layoutRewards(byte[] rewards) {
		this.rewards = rewards;
		// The popups are created only once, and later calls only replace the reward values.
		if (this.floatTexts.size() > 0) {
			return;
		}
		// On wide screens the popups are 64 pixels apart starting 64 pixels left of
		// centre; on narrow screens they are 59 pixels apart starting 49 pixels left of centre.
		if (Canvas.screenWidth > 200) {
			int baseX = Canvas.screenWidth / 2 - 64;
			for (int i = 0; i < 3; i++) {
				addFloatText(baseX + i * 64, 10, i, i, false);
			}
			return;
		}
		int baseX = Canvas.screenWidth / 2 - 49;
		for (int i = 0; i < 3; i++) {
			addFloatText(baseX + i * 59, 10, i, i, false);
		}
	}

	// Skips the local player's turn the way the timer does in phase 2.
	private void skipTurn() {
		finished = true;
		turnPhase = 3;
		submitTurn();
	}

	// Clears the finished round; refreshItems then brings back the keys of a table between rounds.
	private void continueRound() {
		clearRoundState();
	}

	static void runSkipTurn(SlotTableScreen screen) {
		screen.skipTurn();
	}

	static void runContinueRound(SlotTableScreen screen) {
		screen.continueRound();
	}
}
