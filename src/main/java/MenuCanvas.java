/*
 * Runs a full-screen menu canvas for the game. An integer screen code decides what paint draws and
 * how keyReleased reacts, and each selection changes that code to move between the main, play,
 * save-slot, SMS, level-intro, help, settings and game-over screens. The constructor loads every
 * label array through Bomberman.getMenuItems, works out each menu's height with computeMenuHeight,
 * and paints a striped background image once. Game state is shared through static members of
 * Bomberman and GameScreen, which this canvas reads and changes directly. Long texts are cut into
 * words by splitText and packed into screen-wide lines by wrapLines before drawing.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {

    /**
     * Shared font taken from Bomberman.font in the constructor; every menu width and every centred
     * text position is measured with it.
     */
    private BitmapFont textRenderer;
    
	/**
	 * Filled by refreshSlotItems, which overwrites entries 0 to 3 with labels from the save store,
	 * so the array must hold at least four entries.
	 */
	private String[] slotItems;  //存档槽
	private String[] mainMenu;   //主菜单
	private String[] optionsMenu;//选择菜单
	private String[] levelMenu;   //关卡菜单
	private String[] playMenu; //开始菜单
	private String moreGamesUrl;     //更多了游戏的url地址
	private String[] phoneNumber;    //电话号码
	private String smsMessage;       //短信信息
	private String[] messageLines;   //短信信息线
	private String[] texts;          //文本
	private String smsIntro;         //短信说明
	private String[] helpLines;      //帮助信息行
	
	/**
	 * Indexes the shortened main menu that the constructor builds, so value 2 selects the entry
	 * that was at index 3 of the loaded list.
	 */
	private int mainSelected;        //主菜单选中的项目
	private int levelSelected;        //关卡菜单中选中的项目
	private int playSelected;  //开始菜单选中的项目
	private int phoneSelected;       //电话菜单选中的项目
	private int slotSelected;        //存档槽选中的项目
	private int settingsSelected;    //设定选中的项目
	
	private String[] toggleItems;
	private String[] musicLabels;
	private String[] sfxLabels;
	
    /**
     * Each height pair below comes from computeMenuHeight and is passed to drawMenu, which spreads
     * the rows evenly over that height.
     */
    private int mainMenuWidth;
    private int mainMenuHeight;
    private int playMenuWidth;
    private int playMenuHeight;
    private int phoneWidth;
    private int phoneHeight;
    private int messageWidth;
    private int messageHeight;
    private int levelMenuWidth;
    private int levelMenuHeight;
    private int slotWidth;
    private int slotHeight;
    private int settingsWidth;
    private int settingsHeight;
    /**
     * Y position of the first help line; 16 is the top limit, and scrolling down lowers it with no
     * lower bound.
     */
    private int helpScroll;  //帮助文本的滚动位置
    
    /**
     * Static, so the count lives for the class rather than the canvas; each paid SMS send lowers
     * it, and it is never refilled here.
     */
    static int smsCredits = 3;  //短信计数器
    /**
     * While true, keyReleased appends digit keys to phoneNumber[0] instead of moving the
     * selection.
     */
    private boolean enteringNumber; //是否进入号码
    /**
     * Counts digits typed since the last reset; entry stops when it reaches 16.
     */
    private int digitCount; //数字计数器
    /**
     * Reward from the last SMS attempt, shown on screen 5; it is reset to 0 before each send.
     */
    private int earned;    //获得的奖励
    
	private String[][] levelTitles;//level标题
	
    private Image logoImage, background;
    
    private Bomberman game;
    
    /**
     * Current screen code, first copied from Bomberman.gameState; paint and keyReleased both
     * branch on it, and paint may also change it.
     */
    private int screen;                //屏幕
    
    private String[] introLines;    //介绍文本行
    private String[] victoryLines;     //结尾线
    private String[] creditLines;  //信用线
    private String[] stageTexts;
    
    private String countdownLabel;   //倒计时标签
    private String[] continueLabels;    //继续的选项
    private String gameOverText;    //游戏结束的文本
    private String[] gameOverLines;  //游戏结束的线
    
    /**
     * Selected row on the continue screen (98); it also picks which game-over image is drawn.
     */
    private int continueIndex;
    private String[] storyLines;

    /**
     * Returns the widest measured label, or 0 for an empty array; a null array or null entry would
     * throw.
     */
    private int maxTextWidth(String[] items) {
        int result = 0;
        for (int i = 0; i < items.length; i++) {
            int width = textRenderer.measureWidth(items[i]);
            if (width >= result) result = width;
        }
        return result;
    }

    /**
     * Spacing per row is the free space in three fifths of the screen, after 12 pixels per row,
     * clamped to 3..12; for example, a 320-pixel screen with 5 items gives (192 - 60) / 5 = 26,
     * clamped to 12, so the result is 24 * 5 = 120, while a 160-pixel screen gives 7 and so 19 * 5
     * = 95.
     */
    private int computeMenuHeight(String[] items) {
        if (items == null || items.length <= 0) return 0;
        int spacing = ((getHeight() * 3) / 5 - (12 * items.length)) / items.length;
        if (spacing > 12) spacing = 12;
        if (spacing < 3) spacing = 3;
        return (spacing + 12) * items.length;
    }

    /**
     * Reloads the four slot labels without loading their data (second argument false), then
     * resizes the slot menu; it is called again after each save so the new label shows.
     */
    private void refreshSlotItems() {
        for (int i = 0; i < 4; i++) {
            slotItems[i] = Bomberman.saves.loadSlot(i, false);
        }
        slotWidth = maxTextWidth(slotItems);
        slotHeight = computeMenuHeight(slotItems);
    }

    /**
     * Every menu array must be loaded before the size calculations below, and the game and font
     * references must be set before refreshSlotItems and refreshSettingsItems, because both
     * measure text and read game flags.
     */
    public MenuCanvas() {
    	Bomberman.getMenuItems(25);
        mainMenu = Bomberman.getMenuItems(5);
        playMenu = Bomberman.getMenuItems(6);
        optionsMenu = Bomberman.getMenuItems(7);
        toggleItems = Bomberman.getMenuItems(18);
        moreGamesUrl=Bomberman.getMenuItems(63)[1];
        smsMessage =Bomberman.getMenuItems(63)[0];

        levelMenu = Bomberman.getMenuItems(4);
        musicLabels = Bomberman.getMenuItems(16);
        sfxLabels =Bomberman.getMenuItems(17);
        slotItems = Bomberman.getMenuItems(19);
        levelTitles = new String[][]{Bomberman.getMenuItems(20), Bomberman.getMenuItems(21), Bomberman.getMenuItems(22)};
        texts = Bomberman.getMenuItems(12);
        phoneNumber = Bomberman.getMenuItems(9);
        continueLabels = Bomberman.getMenuItems(35);
        messageLines = Bomberman.getMenuItems(10);
        storyLines = Bomberman.getMenuItems(29);
        gameOverText =Bomberman.getMenuItems(36)[0];
        gameOverLines =Bomberman.getMenuItems(37);
        introLines = Bomberman.getMenuItems(30);
        stageTexts = new String[]{Bomberman.getMenuItems(50)[0], Bomberman.getMenuItems(51)[0], 
        Bomberman.getMenuItems(52)[0], Bomberman.getMenuItems(53)[0], Bomberman.getMenuItems(54)[0], 
        Bomberman.getMenuItems(55)[0], Bomberman.getMenuItems(56)[0], Bomberman.getMenuItems(57)[0], Bomberman.getMenuItems(58)[0], Bomberman.getMenuItems(59)[0],
         Bomberman.getMenuItems(60)[0], Bomberman.getMenuItems(61)[0]};
        victoryLines = Bomberman.getMenuItems(31);
        creditLines = Bomberman.getMenuItems(32);
        smsIntro = Bomberman.getMenuItems(15)[0];
        countdownLabel = Bomberman.getMenuItems(33)[0];

        helpScroll=16;
        
        // Full-screen mode is switched on before getHeight is read, so the height stored in
        // game.platformCode and used in layouts covers the whole display.
        setFullScreenMode(true);
        game = Bomberman.getMidlet();
        textRenderer = Bomberman.font;
        game.platformCode = getHeight();

        refreshSlotItems();

        // Builds a main menu without entry 2 of the loaded list, keeping entries 0 and 1 and
        // shifting entries 3 onward down by one; the loaded list needs at least three entries.
        String[] reducedMain = new String[mainMenu.length - 1];
        reducedMain[0] = mainMenu[0];
        reducedMain[1] = mainMenu[1];
        for (int i = 3; i < mainMenu.length; i++) {
            reducedMain[i - 1] = mainMenu[i];
        }
        mainMenu = reducedMain;

        mainMenuWidth = maxTextWidth(mainMenu);
        mainMenuHeight = computeMenuHeight(mainMenu);
        playMenuWidth = maxTextWidth(playMenu);
        playMenuHeight = computeMenuHeight(playMenu);
        maxTextWidth(optionsMenu);
        computeMenuHeight(optionsMenu);
        phoneWidth = maxTextWidth(phoneNumber);
        phoneHeight = computeMenuHeight(phoneNumber);
        messageWidth = maxTextWidth(messageLines);
        messageHeight = computeMenuHeight(messageLines);
        levelMenuWidth = maxTextWidth(levelMenu);
        levelMenuHeight = computeMenuHeight(levelMenu);
        refreshSettingsItems();

        try {
            logoImage = Image.createImage("/pics/menu/game_logo.png");
        } catch (Exception e) {
        }
        
        // Paints the backdrop once into an off-screen image the size of the canvas, alternating
        // two colours on even and odd rows, so paint only has to copy it.
        background = Image.createImage(getWidth(), getHeight());
        Graphics canvas = background.getGraphics();
        for (int y = 0; y < getHeight(); y++) {
            if (y % 2 == 0) {
                canvas.setColor(9, 28, 46);
            } else {
                canvas.setColor(10, 10, 10);
            }
            canvas.drawLine(0, y, getWidth(), y);
        }

        // Starts on whatever screen Bomberman.gameState names, so the app can open this canvas
        // straight onto a screen such as game over or victory.
        screen = Bomberman.gameState;
    }

    /**
     * Loaded lazily the first time help is chosen; the file name takes the current language code,
     * and each line of the file is treated as a paragraph.
     */
    private void loadHelp() {
        try {
            helpLines = Bomberman.loader.readLines(new StringBuffer()
                    .append("/txt/help_")
                    .append(Bomberman.languageCodes[Bomberman.languageIndex])
                    .append(".txt")
                    .toString(), true);

            // Each paragraph is split into words, wrapped to the screen width, and followed by an
            // empty line that separates paragraphs on screen.
            Vector lines = new Vector();
            for (int i = 0; i < helpLines.length; i++) {
                String[] words=splitText(helpLines[i], ' ');
                String[] wrapped=wrapLines(words, getWidth());
				for (int j = 0; j < wrapped.length; j++) {
					lines.addElement(wrapped[j]);
				}
                lines.addElement("");
            }
            helpLines = null;
            helpLines = new String[lines.size()];
            lines.copyInto(helpLines);
        } catch (Exception e) {
            // Any read or wrap failure leaves a single placeholder line, so screen 9 still has
            // something to draw.
            helpLines = new String[1];
            helpLines[0] ="no file";
        }
    }

    /**
     * Picks the first label of a pair when the flag is on and the second when it is off, then
     * re-measures the menu; it must run after each toggle so the labels match game.musicOn and
     * game.sfxOn.
     */
    private void refreshSettingsItems() {
        if (game.musicOn) {
            toggleItems[0] = musicLabels[0];
        } else {
            toggleItems[0] = musicLabels[1];
        }

        if (game.sfxOn) {
            toggleItems[1] = sfxLabels[0];
        } else {
            toggleItems[1] = sfxLabels[1];
        }

        settingsWidth = maxTextWidth(toggleItems);
        settingsHeight = computeMenuHeight(toggleItems);
    }

    /**
     * Rows start at the vertically centred top plus 10 plus offset, and each row moves down by
     * height / items.length; for example, with height 120 and 5 items, row 2 sits 48 pixels below
     * row 0.
     */
    private void drawMenu(String[] items, Graphics graphics, int selected, int height, int offset) {
        int startY = (getHeight() - height) / 2 + 10 + offset;
        for (int i = 0; i < items.length; i++) {
            // The highlight bar spans the full width, starts 14 pixels above the row's text y, and
            // is 4 pixels shorter than the row pitch, so neighbouring bars never touch.
            if (i == selected) {
                graphics.setColor(142, 155, 221);
                graphics.fillRect(0, startY - 10 + (i * height) / items.length - 4, getWidth(), height / items.length - 4);
            }
            // The selected row uses the normal text call and the other rows use the small variant;
            // every row is centred on its own measured width.
            if (selected == i) {
                textRenderer.drawText(items[i], graphics, (getWidth() - textRenderer.measureWidth(items[i])) / 2, startY + (i * height) / items.length);
            } else {
                textRenderer.drawSmallText(items[i], graphics, (getWidth() - textRenderer.measureWidth(items[i])) / 2, startY + (i * height) / items.length);
            }
        }
    }

    /**
     * Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so y is the logo's bottom edge and the logo
     * sits above the y passed in.
     */
    private void drawLogo(Graphics graphics, int y) {
        int x = (getWidth() - logoImage.getWidth()) / 2;
        graphics.drawImage(logoImage, x, y, 36);
    }

    /**
     * Draws each line centred at a fixed 12-pixel line step from startY, the same step the layouts
     * use to reserve 12 * lines.length pixels.
     */
    private void drawLines(String[] lines, Graphics graphics, int startY) {
        for (int i = 0; i < lines.length; i++) {
            textRenderer.drawText(lines[i], graphics, (getWidth() - textRenderer.measureWidth(lines[i])) / 2, startY + i * 12);
        }
    }

    /**
     * Screen blocks run in order as separate ifs, and some change screen on the way: 808 or 888
     * can become 88, 88 can become 8, and 98 can become 97, so the later block draws the new
     * screen in the same pass.
     */
    protected final void paint(Graphics graphics) {
        // The story, continue, game-over and victory screens get a plain black fill, and screen
        // 808 gets it only on map 1; every other screen copies the striped backdrop.
        if ((screen == 808 && Bomberman.config.currentMap == 1) || screen == 98 || screen == 97 || screen == 99) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
        } else {
            graphics.drawImage(background, 0, 0, 20);
        }
        if (screen == 0) {
        	// The logo's bottom edge sits 10 pixels below the menu's centred top, and the menu is
        	// pushed a further 20 pixels down.
        	drawLogo(graphics, ((getHeight() - mainMenuHeight) / 2) + 10);
        	drawMenu(mainMenu, graphics, mainSelected, mainMenuHeight, 20);
        }

        if (screen == 1) {
        	drawLogo(graphics, ((getHeight() - playMenuHeight) / 2) - 10);
        	drawMenu(playMenu, graphics, playSelected, playMenuHeight, 0);
        }

        if (screen == 4) {
        	// The SMS intro text is split and wrapped on every paint; the logo, the wrapped lines
        	// and the phone menu are stacked around the centred total of phoneHeight plus 12
        	// pixels per line.
        	String[] lines=splitText(smsIntro, ' ');
        	lines=wrapLines(lines, getWidth());
        	int startY = ((getHeight() -phoneHeight -12*lines.length)/ 2) - 10;
        	
        	drawLogo(graphics, startY);
        	
        	startY += 20;
        	drawLines(lines, graphics, startY);
        	
        	startY += 12*lines.length;
            // Half of the running y is used as the menu offset, because drawMenu already centres
            // the menu vertically.
            drawMenu(phoneNumber, graphics, phoneSelected, phoneHeight, startY / 2 - 10);
        }

        if (screen == 5) {
            // The logo's bottom edge is set a third of the way from the logo's own height toward
            // startY, lifted by 5 more pixels.
            int startY = (getHeight() - messageHeight) / 2 - 10;
            drawLogo(graphics, startY - (startY - logoImage.getHeight()) / 3 - 5);

            textRenderer.drawText(texts[1], graphics, (getWidth() - textRenderer.measureWidth(texts[1])) / 2, (getHeight() - messageHeight) / 2 + 10);
            // The reward line joins texts[2] with the amount earned; the string is built twice,
            // once to draw it and once to measure it for centring.
            textRenderer.drawText(new StringBuffer()
                    .append(texts[2])
                    .append(earned)
                    .toString(), graphics, (getWidth() - textRenderer.measureWidth(new StringBuffer()
                    .append(texts[2])
                    .append(earned)
                    .toString())) / 2, (getHeight() - messageHeight) / 2 + 25);
            textRenderer.drawText(texts[3], graphics, (getWidth() - textRenderer.measureWidth(texts[3])) / 2, (getHeight() - messageHeight) / 2 + 45);
            // Selection 0 is passed always, so the first message row stays highlighted; any select
            // on this screen leaves it.
            drawMenu(messageLines, graphics, 0, messageHeight, 50);
        }

        // Screens 6 and 7 share the slot list and layout and differ only in the header text;
        // selection on 6 loads a slot and selection on 7 saves one.
        if (screen == 6) {
        	drawLogo(graphics, ((getHeight() -(slotHeight + 20)) / 2) - 10);
        	textRenderer.drawText(texts[5], graphics, (getWidth() - textRenderer.measureWidth(texts[5])) / 2, (getHeight() - slotHeight) / 2 + 10);
            drawMenu(slotItems, graphics, slotSelected, slotHeight, 20);
        }

        if (screen == 7) {
        	drawLogo(graphics, ((getHeight() - (slotHeight + 20)) / 2) - 10);
            textRenderer.drawText(texts[4], graphics, (getWidth() - textRenderer.measureWidth(texts[4])) / 2, (getHeight() - slotHeight) / 2 + 10);
            drawMenu(slotItems, graphics, slotSelected, slotHeight, 20);
        }

        // The intro picture and introLines appear only on map 1; any other map skips ahead to the
        // stage text on screen 88.
        if (screen == 808) {
            if (Bomberman.config.currentMap != 1) {
                screen = 88;
            } else {
                // Centres the image plus all intro lines plus a 12-pixel gap, and places the text
                // 24 pixels below the image.
                int startY = (getHeight() - GameScreen.introImage.getHeight() - 12 * introLines.length - 12) / 2;
                graphics.drawImage(GameScreen.introImage, (getWidth() - GameScreen.introImage.getWidth()) / 2, startY, 20);
                drawLines(introLines, graphics, startY + GameScreen.introImage.getHeight() + 24);
            }
        }

        if (screen == 888) {
            if (Bomberman.config.currentMap != 1) {
                screen = 88;
            } else {
                drawLines(storyLines, graphics, (getHeight() - 12 * storyLines.length) / 2);
            }
        }

        // The map number counts from 1, so map n shows stageTexts[n - 1]; a map beyond the stage
        // text list goes straight to the level screen.
        if (screen == 88) {
            if (Bomberman.config.currentMap > stageTexts.length) {
                screen = 8;
            } else {
                String[] lines=splitText(stageTexts[Bomberman.config.currentMap - 1], ' ');
                lines=wrapLines(lines, getWidth());
                drawLines(lines, graphics, (getHeight() - 12 * lines.length) / 2);
            }
        }

        if (screen == 8) {
        	// levelTitles has three arrays, so goalType must be 0, 1 or 2; the first title of the
        	// chosen array is overwritten with a numbered heading on each paint, and the change
        	// stays in the stored array.
        	String[] titles = levelTitles[Bomberman.level.goalType];
        	titles[0] = new StringBuffer()
        			.append(Bomberman.getMenuItems(20)[0])
                    .append(" ")
                    .append(Bomberman.config.currentMap)
                    .toString();
            
        	drawLines(titles, graphics, (getHeight() - levelMenuHeight) / 2 - 20);
        	
        	// Each title line after the first pushes the level menu 10 pixels further down.
        	int offset=(titles.length - 1) * 10;
        	drawMenu(levelMenu, graphics,levelSelected , levelMenuHeight, offset);
        }

        if (screen == 9) {
            // The help text starts at helpScroll, so scrolling only moves its start y; lines that
            // fall off-screen are still drawn and clipped.
            drawLines(helpLines, graphics, helpScroll);
        }

        if (screen == 10) {
        	drawLogo(graphics, ((getHeight() - settingsHeight) / 2) - 10);
        	drawMenu(toggleItems, graphics, settingsSelected, settingsHeight, 0);
        }

        if (screen == 99) {
            // Victory lines are stacked just above the centred win image and the credits start 12
            // pixels below it.
            int startY = (getHeight() - GameScreen.winImage.getHeight()) / 2;
            drawLines(victoryLines, graphics, startY - 12 * victoryLines.length);
            graphics.drawImage(GameScreen.winImage, (getWidth() - GameScreen.winImage.getWidth()) / 2, startY, 20);
            
            startY += GameScreen.winImage.getHeight();
            drawLines(creditLines, graphics, startY + 12);
        }

        if (screen == 98) {
            // While the shared countdown is positive the continue menu is shown; when it reaches 0
            // this canvas moves itself to the game-over screen on the next paint.
            if (GameScreen.countdown > 0) {
                Image image = continueIndex == 0 ? GameScreen.gameOverGreenImage : GameScreen.gameOverImage;
                int menuHeight = computeMenuHeight(continueLabels);
                int startY = (getHeight() - image.getHeight() - menuHeight) / 2;
                drawLines(new String[]{new StringBuffer()
                        .append(countdownLabel)
                        .append(" ")
                        .append(GameScreen.countdown)
                        .toString()}, graphics, startY - 12);
                graphics.drawImage(image, (getWidth() - image.getWidth()) / 2, startY, 20);
                
                startY += image.getHeight();
                maxTextWidth(continueLabels);
                // The offset cancels drawMenu's own centring: drawMenu's start is (H - h) / 2 + 10
                // + offset, which here works out to startY + 10, so the menu begins right under
                // the image.
                drawMenu(continueLabels, graphics, continueIndex, menuHeight, startY - (getHeight() - menuHeight) / 2);
            } else {
                screen = 97;
            }
        }

        if (screen == 97) {
            // The game-over text sits 12 pixels above the centred image, and gameOverLines start
            // 24 pixels below it.
            int startY = (getHeight() - GameScreen.gameOverImage.getHeight()) / 2;
            drawLines(new String[]{gameOverText}, graphics, startY - 12);
            graphics.drawImage(GameScreen.gameOverImage, (getWidth() - GameScreen.gameOverImage.getWidth()) / 2, startY, 20);
            
            startY += GameScreen.gameOverImage.getHeight();
            drawLines(gameOverLines, graphics, startY + 24);
        }
    }

    /**
     * Held keys repeat the release action, so lists and help text keep scrolling while a key is
     * held; all actions fire on release, not on press.
     */
    protected final void keyRepeated(int keyCode) {
        keyReleased(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        // These two key codes end number entry before anything else, so the same release is then
        // handled as normal navigation or selection.
        if (keyCode == -26 || keyCode == -5) { //这些按键结束号码输入
            enteringNumber = false;
        }
        
        if (enteringNumber) { //编辑phone Number

            // Digit keys arrive as character codes from KEY_NUM0, so the difference is the digit
            // itself; any other key leaves the number unchanged.
            if ((keyCode - KEY_NUM0 >= 0) && (keyCode - KEY_NUM0 <= 9)) {
                StringBuffer sb = new StringBuffer();
                phoneNumber[0] = sb.append(phoneNumber[0])
                        .append(Integer.toString(keyCode - KEY_NUM0))
                        .toString();

                //输入满16位数字后结束输入
                digitCount++;
                // Typing ends by itself after 16 digits and the counter resets, so a fresh entry
                // can begin when row 0 is reached again.
                if (digitCount == 16) {
                    enteringNumber = false;
                    digitCount = 0;
                }
                
                phoneWidth = maxTextWidth(phoneNumber);
            }

            // These codes leave entry and move the selection down one row without wrapping; the
            // next two codes jump to the last phone row.
            if (keyCode == -60 || keyCode == -2) {
                enteringNumber = false;
                phoneSelected++;
            }

            if (keyCode == -59 || keyCode == -1) {
                enteringNumber = false;
                phoneSelected =phoneNumber.length - 1;
            }
           
        } else {//不是编辑手机号码
        
        	//方向键
            if (game.isDownKey(keyCode)) {
                // Each list wraps: stepping past the last row returns to row 0, and stepping up
                // from row 0 lands on the last row.
                if (screen == 0) {
                    if (mainSelected < mainMenu.length - 1) {
                        ++mainSelected;
                    } else {
                        mainSelected = 0;
                    }
                }
                if (screen == 1) {
                    if (playSelected < playMenu.length - 1) {
                        ++playSelected;
                    } else {
                        playSelected = 0;
                    }
                }
                
                if (screen == 4) {
                    if (phoneSelected < phoneNumber.length - 1) {
                        ++phoneSelected;
                    } else {
                        phoneSelected = 0;
                    }
                    
                    // Landing on row 0, the number field, switches digit entry back on, whether
                    // the row is reached by moving down or by wrapping.
                    if (phoneSelected == 0) {
                        enteringNumber = true;
                    }
                }
                if (screen == 6 || screen == 7) {
                    if (slotSelected < slotItems.length - 1) {
                        ++slotSelected;
                    } else {
                    	slotSelected = 0;
                    }
                }
                if (screen == 8) {
                    if (levelSelected < levelMenu.length - 1) {
                        ++levelSelected;
                    } else {
                        levelSelected = 0;
                    }
                }
                if (screen == 9) {
                    // Moving down lowers the start y, so the text scrolls upward; there is no
                    // lower limit.
                    helpScroll -= 4;
                }
                if (screen == 10) {
                    if (settingsSelected < toggleItems.length - 1) {
                        ++settingsSelected;
                    } else {
                        ++settingsSelected;
                        settingsSelected = 0;
                    }
                }
                if (screen == 98) {
                    if (continueIndex < continueLabels.length - 1) {
                        ++continueIndex;
                    } else {
                        continueIndex = 0;
                    }
                }
            }

            if (game.isUpKey(keyCode)) {
                if (screen == 0) {
                    if (mainSelected > 0) {
                        --mainSelected;
                    } else {
                        mainSelected = mainMenu.length - 1;
                    }
                }

                if (screen == 1) {
                    if (playSelected > 0) {
                        --playSelected;
                    } else {
                        playSelected = playMenu.length - 1;
                    }
                }

                if (screen == 4) {
                    if (phoneSelected > 0) {
                        --phoneSelected;
                    } else {
                        phoneSelected = phoneNumber.length - 1;
                    }
                    if (phoneSelected == 0) {
                        enteringNumber = true;
                    }
                }
                if (screen == 6 || screen == 7) {
                    if (slotSelected > 0) {
                        --slotSelected;
                    } else {
                    	slotSelected = slotItems.length - 1;
                    }
                }

                if (screen == 8) {
                    if (levelSelected > 0) {
                        --levelSelected;
                    } else {
                        levelSelected = levelMenu.length - 1;
                    }
                }

                if (screen == 9) {
                    helpScroll += 4;
                    // Moving up is clamped so the first help line never goes below y = 16.
                    if (helpScroll > 16) {
                    	helpScroll = 16;
                    }
                }

                if (screen == 10) {
                    if (settingsSelected > 0) {
                        --settingsSelected;
                    } else {
                        settingsSelected = toggleItems.length - 1;
                    }
                }
                if (screen == 98) {
                    if (continueIndex > 0) {
                        --continueIndex;
                    } else {
                        continueIndex = continueLabels.length - 1;
                    }
                }
            }

            // 确定键
            if (game.isSelectKey(keyCode)) {
                if (screen == 0) {
                    // Indices refer to the shortened main menu: 0 play, 1 opens moreGamesUrl, 2
                    // settings, 3 help, 4 quit.
                    if (mainSelected == 0) {
                        screen = 1;
                    }
                    
                    if (mainSelected == 1) {
                    	Bomberman.instance.moreGames(moreGamesUrl);
                    }
                    
                    if (mainSelected == 2) {
                        screen = 10;
                    }
                    
                    if (mainSelected == 3) {
                        if (helpLines == null) {
                        	loadHelp();
                        }
                        // The scroll is reset each time, so help always opens at its first line.
                        helpScroll = 16;
                        screen = 9;
                    }
                    
                    if (mainSelected == 4) {
                    	Bomberman.quitApp();
                    }
                } else {
                	
                    if (screen == 1) {
                        if (playSelected == 0) {
                        	// A new game reloads the configuration and the map, then shows the
                        	// story text on 888, which leads on through 808 and 88 to the level
                        	// screen.
                        	Bomberman.config.loadConfig();
                            Bomberman.config.loadMap();
                            screen = 888;
                        }
                        if (playSelected == 1) {
                            screen = 6;
                        }
                        
                        if (playSelected == 3) {
                            screen = 0;
                        }
                    } else {
                    
                        if (screen == 4) {
                            // earned is cleared first, so the result screen shows 0 when sending
                            // fails or no paid credits remain; a successful send resets the number
                            // to "+" and pays Bomberman.config.smsReward only while smsCredits is
                            // positive, and the result screen opens either way.
                            if (phoneSelected == 0) {
                                earned = 0;
                                if (game.sendSMS(phoneNumber[0], smsMessage)) {
                                	phoneNumber[0] = "+";
                                	digitCount = 0;
                                    if (smsCredits > 0) {
                                        Bomberman.config.stats.money +=     Bomberman.config.smsReward;
                                        earned =Bomberman.config.smsReward;
                                        --smsCredits;
                                    }
                                }
                                screen = 5;
                            }
                            
                            if (phoneSelected == 2) {
                                openShopMenu();
                            }
                            
                            if (phoneSelected == 1) {
                                // Switches between an empty number and a bare "+" prefix; either
                                // way the typed digits are erased and the digit count restarts.
                                if (phoneNumber[0].equals("+"))
                                	phoneNumber[0]="";
                                else
                                	phoneNumber[0]="+";
                                digitCount = 0;
                                phoneWidth = maxTextWidth(phoneNumber);
                            }
                        } else {
                        	
                            if (screen == 5) {
                                openShopMenu();
                            } else {

                                if (screen == 6) {
                                	// Row 4 is the back row, and the early return stops the screen
                                	// 1 value from being handled again in this key press.
                                	if (slotSelected == 4) {
                                        screen = 1;
                                        return;
                                    } else {
                                        // Slots whose label equals Bomberman.getMenuItems(1)[0]
                                        // are skipped; any other slot is loaded with its data
                                        // (second argument true).
                                        if (!slotItems[slotSelected].equals(Bomberman.getMenuItems(1)[0])) {

                                            Bomberman.saves.loadSlot(slotSelected, true);
                                            // A saved game past map 1 resumes in the shop, while
                                            // map 1 reloads the map and starts over from the story
                                            // screen.
                                            if (Bomberman.config.currentMap != 1) {
                                                game.showShop();
                                            } else {
                                                Bomberman.config.loadMap();
                                                screen = 888;
                                            }
                                        }
                                    }
                                } else {

                                    if (screen == 7) { //存档
                                        if (slotSelected == 4) { //返回商店
                                            openShopMenu();
                                        } else {
                                            // The save price is taken off the money before saving;
                                            // the labels are then refreshed and the selection
                                            // moves to row 4, so the next select returns to the
                                            // shop.
                                            Bomberman.config.stats.money -= Bomberman.config.savePrice;
                                            Bomberman.saves.saveSlot(slotSelected, 0);
                                            refreshSlotItems();

                                            slotSelected = 4;
                                        }
                                    } else {
                                        // The returns in this chain are needed because the ifs are
                                        // tested one after another: without them, 888 would become
                                        // 808 and then 88 and 8 in a single key press.
                                        if (screen == 808) {
                                            screen = 88;
                                            return;
                                        }

                                        if (screen == 888) {
                                            screen = 808;
                                            return;
                                        }

                                        if (screen == 88) {
                                            screen = 8;
                                            return;
                                        }

                                        if (screen == 8) {
                                            if (levelSelected == 0) {
                                                // Row 0 starts play on the game canvas; row 1
                                                // returns to the main menu.
                                                Bomberman.config.game.showGCanvas();
                                            }

                                            if (levelSelected == 1) {
                                                screen = 0;
                                                return;
                                            }
                                        } else {
                                            if (screen == 9) {
                                                screen = 0;
                                            }

                                            if (screen == 10) {
                                                if (settingsSelected == 0) {

                                                    // Turning music on loads the sounds before starting
                                                    // playback; turning it off only stops playback.
                                                    if (!game.musicOn) {
                                                        game.musicOn = true;
                                                        game.loadSounds();
                                                        game.startMusic();
                                                    } else {
                                                        game.musicOn = false;
                                                        game.stopMusic();
                                                    }
                                                }

                                                if (settingsSelected == 1) {
                                                    if (!game.sfxOn) {
                                                        game.sfxOn = true;
                                                    } else {
                                                        game.sfxOn = false;
                                                    }
                                                }
                                                if (settingsSelected == 2) {
                                                    screen = 0;
                                                }
                                                // Runs after every select on this screen, so the
                                                // toggle labels and menu size always match the
                                                // current flags.
                                                refreshSettingsItems();
                                            }

                                            if (screen == 98) {
                                                switch (continueIndex) {
                                                    // Continuing clears countdownStep, restores three
                                                    // lives and full health and energy, reloads the map
                                                    // and goes to the stage text, then sets
                                                    // countdownStep to 1; the return keeps the screen 97
                                                    // check below from firing.
                                                    case 0:
                                                        GameScreen.countdownStep = 0;
                                                        Bomberman.config.stats.lives = 3;
                                                        Bomberman.config.stats.health = Bomberman.config.stats.maxHealth;
                                                        Bomberman.config.stats.energy = Bomberman.config.stats.maxEnergy;
                                                        Bomberman.config.loadMap();
                                                        screen = 88;
                                                        GameScreen.countdownStep = 1;
                                                        return;
                                                    case 1:
                                                        // Declining goes to the game-over screen; returning
                                                        // here stops the screen 97 check below from sending
                                                        // the player straight on to the main menu.
                                                        screen = 97;
                                                        return;
                                                    default:
                                                        break;
                                                }
                                            }

                                            if (screen == 97) {
                                                screen = 0;
                                            }
                                            
                                            if (screen == 99) {
                                            	Bomberman.quitApp();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }                   
                
                }
            }
        }
    }

    /**
     * screen is set to 0 before the shop opens, so this canvas shows the main menu when it is
     * displayed again.
     */
    private void openShopMenu() {
        screen = 0;
        game.showShop();
    }

    /**
     * Cuts a trimmed string at each delimiter and skips blank pieces; with any delimiter but '|'
     * each piece keeps its trailing delimiter, which is why wrapLines joins words with no added
     * space. For example, "a b  c" split on ' ' gives "a ", "b " and "c", and the lone " " between
     * the two spaces is dropped.
     */
    static String[] splitText(String s, char delimiter) {
    	
    	// The Hashtable keyed by Integer 0, 1, 2 and so on serves as an ordered list, read back in
    	// key order to build the array.
    	Hashtable hashtable=new Hashtable();
        int parts = 0;

        s = s.trim();
        int delimiterIndex = s.indexOf(delimiter);
        parts = hashtable.size();
        while (delimiterIndex >= 0) {
            // Splitting on '|' drops the delimiter; any other delimiter is kept at the end of the
            // piece.
            int lineEnd = delimiterIndex + (delimiter != '|' ? 1 : 0);
            String part = s.substring(0, lineEnd);
            if (part.trim().length() > 0) {
                hashtable.put(new Integer(parts), part);
                ++parts;
            }
            s = s.substring(delimiterIndex + 1);
            delimiterIndex = s.indexOf(delimiter);
        }

        // The text after the last delimiter is added only if it is not blank.
        if (s.trim().length() > 0) {
            hashtable.put(new Integer(parts), s);
        }

        String[] result = new String[hashtable.size()];
        for (int i = 0; i < hashtable.size(); i++) {
            result[i] = (String) hashtable.get(new Integer(i));
        }

        return result;
    }

    /**
     * Width is estimated at 8 pixels per character rather than measured with the font; a word is
     * appended while 8 * (line length + word length) stays below maxWidth, so a 176-pixel width
     * fits at most 21 characters per line.
     */
    private static String[] wrapLines(String[] words, int maxWidth) {
        Hashtable hashtable=new Hashtable();
        int index = hashtable.size();
        String buffer = "";

        for (int i = 0; i < words.length; ++i) {
            if (8 * (buffer.length() + words[i].length()) < maxWidth) {
                buffer = new StringBuffer()
                        .append(buffer)
                        .append(words[i])
                        .toString();
            } else {
                // When a word does not fit, the current line is emitted, even if still empty, and
                // the word starts the next line.
                hashtable.put(new Integer(index), buffer);
                ++index;
                buffer = words[i];
            }
        }

        // The last line is kept only if it is not blank, so an empty word array gives an empty
        // result.
        if (buffer.trim().length() > 0) {
            hashtable.put(new Integer(index), buffer);
        }

        String[] result = new String[hashtable.size()];
        for (int i = 0; i < hashtable.size(); i++) {
            result[i] = (String) hashtable.get(new Integer(i));
        }

        return result;
    }
}
