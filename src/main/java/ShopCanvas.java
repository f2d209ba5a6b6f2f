/*
 * Runs the shop screen. renderBuffer draws every row of the list once into an off-screen image, in
 * 22-pixel rows. paint copies that image shifted up by scrollOffset rows, fills any gap below it
 * with matching stripes and draws a popup on top when one is open. keyReleased moves selected with
 * wrap-around and label skipping, derives action and selectedItem from it, and redraws the image
 * after each change. Buying and selling edit the shared Bomberman.config.stats and
 * Bomb.flameRange, while the other rows set Bomberman.gameState and hand control back through
 * showMenu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopCanvas extends Canvas {
	
	private Bomberman game;
	
	private BitmapFont textRenderer;
	
	/**
	 * Absolute row in the buffer. Row 0 is the header, and rows 3 and itemCount+4 are labels the
	 * cursor skips. It starts at 1, which matches the default action of 0.
	 */
	private int selected = 1;
	/**
	 * Highlighted popup option: 0 to 2 in mode 1 (labels 4, 5, 6) and 0 to 1 in mode 2 (labels 9,
	 * 6).
	 */
	private int subCursor;
	/**
	 * Number of 22-pixel rows the buffer is shifted up when painted.
	 */
	private int scrollOffset;
	// mode: 0 list, 1 buy/sell popup, 2 popup shown when gold is short
	private int mode;
	
	private Image buffer;
	
	private String[] labels = Bomberman.getMenuItems(3);
	/**
	 * Counts shown at the right of each item row, rebuilt from the player stats on every
	 * renderBuffer.
	 */
	private int[] values;
	
	/**
	 * Index into config.items of the last item row the cursor visited; it keeps that value while
	 * the cursor is on a non-item row.
	 */
	private int selectedItem;
	/**
	 * 0 and 1 for the two top rows, 2 and 3 for the two bottom rows, -1 for any item row.
	 */
	private int action;
	
	/**
	 * Colour state left by the last line drawn into the buffer, so paint can continue the same
	 * alternation below it.
	 */
	private boolean stripeDark;
	private boolean paintStripe;
	
	public ShopCanvas() {
		setFullScreenMode(true);
				
		game = Bomberman.getMidlet();
		textRenderer = Bomberman.font;
		
		try {
			// Besides one row per item there are seven rows: the header, two top entries, two
			// section labels and two bottom entries.
			buffer = Image.createImage(
					getWidth(),
					22 * (Bomberman.config.items.length + 2 + 3 + 2));
		}
		catch (Exception e) {}
		
		renderBuffer();
	}
	
	private void renderBuffer() {
		// Sized from the item list, but indices 0 to 7 are written, so at least eight items are
		// needed. Each index matches the item index used by the buy and sell code and is scaled
		// the same way; for example, fuel 90 shows as 9.
		values = new int[Bomberman.config.items.length];
				
		values[0] = Bomberman.config.stats.fuel / 10;
		values[1] = Bomberman.config.stats.extraBombs - 1;
		values[2] = Bomb.flameRange - 1;
		values[3] = Bomberman.config.stats.detonators;
		values[4] = Bomberman.config.stats.health / 10;
		values[5] = Bomberman.config.stats.energy / 10;
		values[6] = Bomberman.config.stats.lives - 1;
		values[7] = Bomberman.config.stats.step;
		
		Graphics g = buffer.getGraphics();
				
		// One-pixel alternating stripes. The buffer height is a multiple of 22 and so is even, so
		// the last line is odd and leaves stripeDark true.
		for (int i = 0; i < buffer.getHeight(); i++) {				
			if (i % 2 == 0) {
				g.setColor(9, 28, 46); // dark blue
				stripeDark = false;
			}
			else {
				g.setColor(10, 10, 10); // near black
				stripeDark = true;
			}
			g.drawLine(0, i, getWidth(), i);
		}
		
		g.setColor(142, 155, 221); // light blue
		// Highlight bar for the cursor row, drawn before any text so the text paints over it.
		g.fillRect(0, selected * 22 - 1, getWidth(), 22);
		
		drawLabel(labels[7], 0, 0, g);
		
		textRenderer.drawTextRightAligned("$" + Bomberman.config.stats.money, g, getWidth() - 3, 2 + 14);
		// Rows 1 and 2 hold the top entries; the selected one uses the large font.
		if (selected == 1) textRenderer.drawText(labels[9], g, 5, 44 - 8);
		else textRenderer.drawSmallText(labels[9], g, 5, 44 - 8);
		if (selected == 2) textRenderer.drawText(labels[8] + " " + Bomberman.config.savePrice + "$", g, 5, 66 - 8);
		else textRenderer.drawSmallText(labels[8] + " " + Bomberman.config.savePrice + "$", g, 5, 66 - 8);
				
		// Shifts down three rows so section content is placed relative to the first section label
		// at absolute row 3.
		g.translate(0, 22 * 3);
		
		drawLabel(labels[0], 0, 0, g);
		// The second section label follows the first itemCount item rows, at absolute row
		// itemCount+4.
		drawLabel(labels[1], 0, 22 * (Bomberman.config.itemCount + 1), g);
		
		// The bottom entries sit at absolute rows itemCount+extraCount+5 and +6, which are
		// relative rows +2 and +3 after the three-row shift.
		if (selected == Bomberman.config.itemCount + Bomberman.config.extraCount + 5)
			textRenderer.drawText(labels[3], g,
					(getWidth() - textRenderer.measureWidth(labels[3])) / 2,
					22 * (Bomberman.config.itemCount + Bomberman.config.extraCount + 2) + 12 + 2);		
		else textRenderer.drawSmallText(labels[3], g,
				(getWidth() - textRenderer.measureWidth(labels[3])) / 2,
				22 * (Bomberman.config.itemCount + Bomberman.config.extraCount + 2) + 12 + 2);
		
		if (selected == Bomberman.config.itemCount + Bomberman.config.extraCount + 6)
			textRenderer.drawText(labels[2], g,
					(getWidth() - textRenderer.measureWidth(labels[2])) / 2,
					22 * (Bomberman.config.itemCount + Bomberman.config.extraCount + 3) + 12 + 2);		
		else textRenderer.drawSmallText(labels[2], g,
				(getWidth() - textRenderer.measureWidth(labels[2])) / 2,
				22 * (Bomberman.config.itemCount + Bomberman.config.extraCount + 3) + 12 + 2);
		
		// Items before itemCount go to absolute rows 4 upward; later items skip the second label,
		// so item i lands on absolute row i+5.
		for (int i = 0; i < Bomberman.config.itemCount; i++)
			drawItem(1, 22 * (i + 1), Bomberman.config.items[i], g, i);		
		for (int i = Bomberman.config.itemCount; i < Bomberman.config.items.length; i++)
			drawItem(1, 22 * (i + 2), Bomberman.config.items[i], g, i);
		
		g.translate(0, -22 * 3);
	}
	
	private void drawLabel(String label, int x, int y, Graphics g) {
		g.setColor(37, 93, 141); // blue outline
		g.drawRect(0, y, getWidth(), 20);
		g.setColor(10, 10, 10);
		g.drawRect(1, y + 1, getWidth() - 2, 18);		
		g.setColor(13, 41, 65);
		g.fillRect(2, y + 2, getWidth() - 3, 17);
		textRenderer.drawText(label, g, 4, y + 3 + 14 - 2);
	}
	
	private void drawItem(int x, int y, ShopItem item, Graphics g, int id) {
		g.drawImage(item.icon, 1, y, 20);
		
		// Large font only for the item under the cursor. The action -1 test excludes the top and
		// bottom rows, where selectedItem still points at the last item visited.
		if (selectedItem == id && selected >= 4 && selected < Bomberman.config.itemCount + Bomberman.config.extraCount + 5 + 1 && action == -1) {
			textRenderer.drawText(item.name, g, 23, y + 11);
			textRenderer.drawText("$" + (item.price) + "\\" + (item.sellPrice), g, 23, y + 21);
			textRenderer.drawTextRightAligned("" + values[id], g, getWidth() - 5, y + 2 + 11);
		}
		else {
			textRenderer.drawSmallText(item.name, g, 23, y + 11);
			textRenderer.drawSmallText("$" + (item.price) + "\\" + (item.sellPrice), g, 23, y + 21);
			textRenderer.drawSmallTextRightAligned("" + values[id], g, getWidth() - 5, y + 2 + 11);
		}
	}
	
	protected final void paint(Graphics g) {
		g.setColor(0, 0, 0); // clear the area before the menu rendering
    	g.fillRect(0, 0, getWidth(), getHeight());
    	
		// Shifts up by scrollOffset rows so the cursor area is on screen; rows above the top fall
		// outside the canvas.
		g.translate(0, -scrollOffset * 22);
		g.drawImage(buffer, 0, 0, 20);
    	g.translate(0, scrollOffset * 22);
    	
    	// Height left uncovered below the shifted buffer. For example, height 320, buffer 330 and
    	// scrollOffset 2 give 320-(330-44)=34 stripe lines. A zero or negative value skips the
    	// loop.
    	final int rest = getHeight() - (buffer.getHeight() - scrollOffset * 22);
    	
    	// Starting from the buffer's last stripe state keeps the colours alternating across the
    	// seam.
    	paintStripe = stripeDark;
    	
		for (int i = 0; i < rest; i++) {					
			if (paintStripe) {
				g.setColor(9, 28, 46); // dark blue
				paintStripe = false;
			}
			else {
				g.setColor(10, 10, 10); // near black
				paintStripe = true;
			}
			g.drawLine(0, getHeight() - rest + i, getWidth(), getHeight() - rest + i);
		}
    	
    	if (mode == 1) {
    		// Popup width is the widest of the title and the option labels plus 10; the popup is
    		// 88 pixels tall and centred.
    		int max = measureWidth(Bomberman.config.items[selectedItem].name);
    		drawPopup(mode, g, (getWidth() - (max + 10)) / 2, (getHeight() - 88) / 2);
    	}
    	if (mode == 2) {
    		int max = measureWidth(labels[10]);
    		drawPopup(mode, g, (getWidth() - (max + 10)) / 2, (getHeight() - 88) / 2);
    	}
    }
    
    /**
     * Returns the widest of the given title and labels 4, 5, 6 and 9, so one width fits every
     * popup row in either mode.
     */
    private int measureWidth(String longestText) {
    	int textWidth = textRenderer.measureWidth(longestText);
		int buyWidth = textRenderer.measureWidth(labels[4]);
		int sellWidth = textRenderer.measureWidth(labels[5]);
		int cancelWidth = textRenderer.measureWidth(labels[6]);
		int moneyWidth = textRenderer.measureWidth(labels[9]);
		
		int max = textWidth;
		
		if (max < buyWidth) max = buyWidth;
		if (max < sellWidth) max = sellWidth;
		if (max < cancelWidth) max = cancelWidth;
		if (max < moneyWidth) max = moneyWidth;
		
		return max;
    }
    
	/**
	 * Draws four 22-pixel rows: row 0 is the title, followed by the options. Mode 1 shows labels
	 * 4, 5 and 6, and mode 2 shows labels 9 and 6.
	 */
	private void drawPopup(int id, Graphics g, int x, int y) {
		String longestText = null;
		
		if (id == 1) longestText = Bomberman.config.items[selectedItem].name;
		if (id == 2) longestText = labels[10];
		
		int textWidth = textRenderer.measureWidth(longestText);
		int buyWidth = textRenderer.measureWidth(labels[4]);
		int sellWidth = textRenderer.measureWidth(labels[5]);
		int cancelWidth = textRenderer.measureWidth(labels[6]);
		int moneyWidth = textRenderer.measureWidth(labels[9]);
	
		int max = measureWidth(longestText);
		
		g.setColor(37, 93, 141); // blue outline
		g.drawRect(x, y, max + 10 - 1, 87);
		g.setColor(13, 41, 65);
		g.fillRect(x + 1, y + 1, max + 10 - 2, 86);
		
		// selected row
		g.setColor(100, 100, 150);
        // Options start at row 1, so the highlight sits one row below subCursor.
        g.fillRect(x + 1, y + 1 + (subCursor + 1) * 22, max + 10 - 2, 20);

		// text
		textRenderer.drawText(longestText, g, x + (max + 10 - textWidth) / 2, y + 12 + 4);
				
		if (id == 1) {
			textRenderer.drawText(labels[4], g, x + (max + 10 - buyWidth) / 2, y + 22 + 12 + 4);
			textRenderer.drawText(labels[5], g, x + (max + 10 - sellWidth) / 2, y + 44 + 12 + 4);
			textRenderer.drawText(labels[6], g, x + (max + 10 - cancelWidth) / 2, y + 66 + 12 + 4);
		}
		
		if (id == 2) {
			textRenderer.drawText(labels[9], g, x + (max + 10 - moneyWidth) / 2, y + 22 + 12 + 4);
			textRenderer.drawText(labels[6], g, x + (max + 10 - cancelWidth) / 2, y + 44 + 12 + 4);
		}
	}
	
	/**
	 * Up and down move either the list cursor or the popup cursor depending on mode. Select acts
	 * on action or subCursor, and the soft keys leave the shop in any mode.
	 */
	public final void keyReleased(int keyCode) {
		if (game.isDownKey(keyCode)) {
			if (mode == 0 && selected <= Bomberman.config.items.length + 5 + 2 - 1) {
				selected++;
				boolean scrolled = false;
				
				if (selected == 0) selected++;
				
				// ignore label
				if (selected == 3) {
					selected++;
					// Skipping a label moves two rows at once, so the scroll below also advances
					// twice.
					scrolled = true;
				}
				
				// ignore label
				if (selected == Bomberman.config.itemCount + 1 + 3) {
					selected++;
					scrolled = true;
				}
				
				// wrap around to the top
				if (selected == Bomberman.config.items.length + 5 + 2) {
					selected = 1;
					scrollOffset = 0;
				}
				
				// Scrolls only when the buffer is taller than the height minus 44. The view then
				// holds (height-44)/22 rows; for example, height 220 gives 8, so reaching row 8 at
				// offset 0 scrolls to 1.
				if (getHeight() - 44 < buffer.getHeight() &&
						selected >= scrollOffset + (getHeight() - 44) / 22)
				{
					scrollOffset++;
	
					if (scrolled) scrollOffset++;
				}
				
				if (selected == 1 || selected == 2 ||
						selected == Bomberman.config.itemCount + Bomberman.config.extraCount + 1 + 4 ||
						selected == Bomberman.config.itemCount + Bomberman.config.extraCount + 1 + 5)
				{
					
					// Rows 1 and 2 give actions 0 and 1 and the two bottom rows give 2 and 3;
					// every item row falls to -1.
					if (selected == 1 || selected == 2) action = selected - 1;
					if (selected == Bomberman.config.itemCount + Bomberman.config.extraCount + 1 + 4) action = 2;
					if (selected == Bomberman.config.itemCount + Bomberman.config.extraCount + 1 + 5) action = 3;
				}
				else action = -1;
				
				// First-section rows from 4 up map to items from 0 up. Second-section rows start
				// at itemCount+5 and subtract 5 because of the extra label row.
				if (selected <= Bomberman.config.itemCount + 3 && selected >= 1 + 3) selectedItem = selected - 1 - 3;
				if (selected <= Bomberman.config.itemCount + Bomberman.config.extraCount + 1 + 3 && selected >= Bomberman.config.itemCount + 1 + 1 + 3)
					selectedItem = selected - 2 - 3;
				
				// The highlight and fonts live in the buffer, so every cursor move redraws it.
				renderBuffer();
			}
			
			if (mode == 1) {
				// The popup cursor wraps through three options in mode 1 and two in mode 2.
				if (subCursor < 2) subCursor++;
	    		else subCursor = 0;
			}
			
			if (mode == 2) {
				if (subCursor <= 0) subCursor++;
	    		else subCursor = 0;
			}
		}
		
		if (game.isUpKey(keyCode)) {
			if (mode == 0 && selected > 0) {
				selected--;
				
				// Stepping up from row 1 wraps to the last bottom entry and scrolls so it is on
				// the last visible row, clamped at 0 for short lists.
				if (selected == 0) {
					selected = 6 + Bomberman.config.itemCount + Bomberman.config.extraCount;
					scrollOffset = selected - (getHeight() - 44) / 22;
					if (scrollOffset < 0) scrollOffset = 0;
				}
				
				// ignore label
				if (selected == 3) selected = 2;
				
				// ignore label
				if (selected == Bomberman.config.itemCount + 1 + 3) selected--;
				
				// Scrolls back one row once the cursor moves above the first visible row.
				if (getHeight() - 44 < buffer.getHeight() &&
						selected < scrollOffset) scrollOffset--;
				
				// Returning to row 1 also brings the header row 0 back into view.
				if (selected == 1) scrollOffset = 0;
				
				if (selected == 1 || selected == 2 ||
						selected == Bomberman.config.itemCount + Bomberman.config.extraCount + 1 + 4 ||
						selected == Bomberman.config.itemCount + Bomberman.config.extraCount + 1 + 5)
				{ 
					if (selected == 1 || selected == 2) action = selected - 1;
					if (selected == Bomberman.config.itemCount + Bomberman.config.extraCount + 1 + 4) action = 2;
					if (selected == Bomberman.config.itemCount + Bomberman.config.extraCount + 1 + 5) action = 3;
				}
				else action = -1;
				
				if (selected <= Bomberman.config.itemCount + 3 && selected >= 1 + 3) selectedItem = selected - 1 - 3;
				if (selected <= Bomberman.config.itemCount + Bomberman.config.extraCount + 1 + 3 && selected >= Bomberman.config.itemCount + 1 + 1 + 3)
					selectedItem = selected - 2 - 3;
				
				renderBuffer();
			}
			
			if (mode == 1) {
				if (subCursor > 0) subCursor--;
	    		else subCursor = 2;
			}
			
			if (mode == 2) {
				if (subCursor > 0) subCursor--;
	    		else subCursor = 1;
			}
		}
		
		if (game.isSelectKey(keyCode)) {
			if (mode == 0) {
				// Item rows open the buy/sell popup; the other actions set gameState and let
				// showMenu leave the shop.
				if (action == -1) mode = 1;
				
				if (action == 0) openSmsScreen();
				
				if (action == 1) {
					// Saving only starts with at least savePrice money; otherwise the key does
					// nothing here.
					if (Bomberman.config.stats.money >= Bomberman.config.savePrice) {
						Bomberman.gameState = 7;
						game.showMenu();
					}
				}
				
				if (action == 2) {
					Bomberman.config.loadMap();
					Bomberman.gameState = 88;
					game.showMenu();
				}
				
				if (action == 3) {
					Bomberman.gameState = 0;
					game.showMenu();
				}	
			}
			
			else {
				if (mode == 1) {
					if (subCursor == 0) {
						int i = selectedItem;
						int money = Bomberman.config.stats.money;
						
						// With too little money the shortage popup opens instead. It stays open
						// after the reset below, because only mode 1 is returned to 0.
						if (money >= Bomberman.config.items[i].price) {	
						
							boolean success = false;
							PlayerState player = Bomberman.config.stats;
							
							// bombs
							if (i == 1 && player.extraBombs - 1 + 1 < player.maxBombs) {
								player.extraBombs++;
								success = true;
							}
							
							if (i == 2 && Bomb.flameRange - 1 + 1 < Bomb.maxFlameRange) {
								Bomb.flameRange++;
								success = true;
							}
							
							// shocker fuel
							if (i == 0 && player.fuel + 10 < player.fuelLimit) {
								player.fuel += 10;
								// Raising fuel also moves maxFuel to the new value; health and
								// energy do the same.
								player.maxFuel = player.fuel;
								success = true;
							}
							
							// detonators
							if (i == 3 && player.detonators + 1 < player.maxDetonators) {
								player.detonators++;
								success = true;
							}
							
							// lives
							if (i == 6 && player.lives + 1 < player.maxLives) {
								player.lives++;
								success = true;
							}
							
							// shield
							if (i == 5 && player.energy + 10 < player.energyLimit) {
								player.energy += 10;
								player.maxEnergy = player.energy;
								success = true;
							}
							
							// walking step
							if (i == 7 && player.step + 1 < player.maxStep) {
								player.step++;
								success = true;
							}
							
							// health
							if (i == 4 && player.health + 10 < player.healthLimit) {
								player.health += 10;
								player.maxHealth = player.health;
								success = true;
							}
	
							if (success) player.money -= Bomberman.config.items[i].price;
						}
						else mode = 2;
					}
					if (subCursor == 1) {
						int i = selectedItem;
						boolean success = false;
						
						// bombs
						if (i == 1 && Bomberman.config.stats.extraBombs - 1 > 0) {
							Bomberman.config.stats.extraBombs--;
							success = true;
						}
						
						if (i == 2 && Bomb.flameRange - 1 > 0) {
							Bomb.flameRange--;
							success = true;
						}
						
						// shocker fuel
						if (i == 0 && Bomberman.config.stats.fuel > 10) {
							Bomberman.config.stats.fuel -= 10;
							Bomberman.config.stats.maxFuel = Bomberman.config.stats.fuel;
							success = true;
						}
						
						// shield
						if (i == 5 && Bomberman.config.stats.energy > 10) {
							Bomberman.config.stats.energy -= 10;
							Bomberman.config.stats.maxEnergy = Bomberman.config.stats.energy;
							success = true;
						}
						
						// detonators
						if (i == 3 && Bomberman.config.stats.detonators > 0) {
							Bomberman.config.stats.detonators--;
							success = true;
						}
						
						// lives
						if (i == 6 && Bomberman.config.stats.lives > 1) {
							Bomberman.config.stats.lives--;
							success = true;
						}
						
						// walking step
						if (i == 7 && Bomberman.config.stats.step > 4) {
							Bomberman.config.stats.step--;
							success = true;
						}
						
						// health
						if (i == 4 && Bomberman.config.stats.health > 20) {
							Bomberman.config.stats.health -= 10;
							Bomberman.config.stats.maxHealth = Bomberman.config.stats.health;
							success = true;
						}
						
						// sellPrice is credited only when a stat actually dropped.
						if (success) Bomberman.config.stats.money += Bomberman.config.items[i].sellPrice;
					}
					
					// Buy, sell and cancel (subCursor 2) all close the popup here; cancel changes
					// nothing else.
					subCursor = 0;
					
					if (mode == 1) mode = 0;
				
					renderBuffer();
				}
				
				else if (mode == 2) {
					
					// Option 0 of the shortage popup runs openSmsScreen; option 1 just closes the
					// popup.
					if (subCursor == 0) openSmsScreen();
					
					subCursor = 0;
					
					if (mode == 2) mode = 0;
				
					renderBuffer();
				}
			}
		}
		
		// Does the same as the bottom entry with action 2: loads the map and sets gameState 88.
		if (game.isSoftLeftKey(keyCode)) {
			Bomberman.config.loadMap();
			Bomberman.gameState = 88;
			game.showMenu();
		}
		
		// Calls showMenu with gameState left unchanged.
		if (game.isSoftRightKey(keyCode)) game.showMenu();
	}
	
	/**
	 * Reached from top row 1 (action 0) and from the shortage popup; both set gameState 4 before
	 * showMenu.
	 */
	private void openSmsScreen() {
		Bomberman.gameState = 4;
		game.showMenu();

	}

}
