import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {

    private BitmapFont textRenderer;
    
	private String[] shopItems;  //商店物品
	private String[] mainMenu;   //主菜单
	private String[] optionsMenu;//选择菜单
	private String[] gameMenu;   //游戏菜单
	private String[] difficultyMenu; //难度菜单
	private String moreGamesUrl;     //更多了游戏的url地址
	private String[] phoneNumber;    //电话号码
	private String smsMessage;       //短信信息
	private String[] messageLines;   //短信信息线
	private String[] texts;          //文本
	private String helpText;         //帮助信息
	private String[] helpLines;      //帮助信息行
	
	private int mainSelected;        //主菜单选中的项目
	private int gameSelected;        //游戏菜单中选中的项目
	private int difficultySelected;  //难度处理选中的项目
	private int phoneSelected;       //电话菜单选中的项目
	private int shopSelected;        //商店选中的项目
	private int settingsSelected;    //设定选中的项目
	
	private String[] toggleItems;
	private String[] musicLabels;
	private String[] sfxLabels;
	
    private int mainMenuWidth;
    private int mainMenuHeight;
    private int difficultyWidth;
    private int difficultyHeight;
    private int phoneWidth;
    private int phoneHeight;
    private int messageWidth;
    private int messageHeight;
    private int gameMenuWidth;
    private int gameMenuHeight;
    private int shopWidth;
    private int shopHeight;
    private int settingsWidth;
    private int settingsHeight;
    private int helpScroll;  //帮助文本的滚动位置
    
    static int smsCredits = 3;  //短信计数器
    private boolean enteringNumber; //是否进入号码
    private int digitCount; //数字计数器
    private int earned;    //获得的奖励
    
	private String[][] levelTitles;//level标题
	
    private Image logoImage, background;
    
    private Bomberman game;
    
    private int screen;                //屏幕
    
    private String[] introLines;    //介绍文本行
    private String[] endLines;     //结尾线
    private String[] creditLines;  //信用线
    private String[] stageTexts;
    
    private String screenLabel;   //屏幕标签
    private String[] optionLabels;    //选项的标签
    private String gameOverText;    //游戏结束的文本
    private String[] gameOverLines;  //游戏结束的线
    
    private int optionIndex;
    private String[] confirmLines;

    private int maxTextWidth(String[] items) {
        int result = 0;
        for (int i = 0; i < items.length; i++) {
            int width = textRenderer.measureWidth(items[i]);
            if (width >= result) result = width;
        }
        return result;
    }

    private int computeMenuHeight(String[] items) {
        if (items == null || items.length <= 0) return 0;
        int spacing = ((getHeight() * 3) / 5 - (12 * items.length)) / items.length;
        if (spacing > 12) spacing = 12;
        if (spacing < 3) spacing = 3;
        return (spacing + 12) * items.length;
    }

    private void refreshShopItems() {
        for (int i = 0; i < 4; i++) {
            shopItems[i] = Bomberman.saves.loadSlot(i, false);
        }
        shopWidth = maxTextWidth(shopItems);
        shopHeight = computeMenuHeight(shopItems);
    }

    public MenuCanvas() {
    	Bomberman.getMenuItems(25);
        mainMenu = Bomberman.getMenuItems(5);
        difficultyMenu = Bomberman.getMenuItems(6);
        optionsMenu = Bomberman.getMenuItems(7);
        toggleItems = Bomberman.getMenuItems(18);
        moreGamesUrl=Bomberman.getMenuItems(63)[1];
        smsMessage =Bomberman.getMenuItems(63)[0];

        gameMenu = Bomberman.getMenuItems(4);
        musicLabels = Bomberman.getMenuItems(16);
        sfxLabels =Bomberman.getMenuItems(17);
        shopItems = Bomberman.getMenuItems(19);
        levelTitles = new String[][]{Bomberman.getMenuItems(20), Bomberman.getMenuItems(21), Bomberman.getMenuItems(22)};
        texts = Bomberman.getMenuItems(12);
        phoneNumber = Bomberman.getMenuItems(9);
        optionLabels = Bomberman.getMenuItems(35);
        messageLines = Bomberman.getMenuItems(10);
        confirmLines = Bomberman.getMenuItems(29);
        gameOverText =Bomberman.getMenuItems(36)[0];
        gameOverLines =Bomberman.getMenuItems(37);
        introLines = Bomberman.getMenuItems(30);
        stageTexts = new String[]{Bomberman.getMenuItems(50)[0], Bomberman.getMenuItems(51)[0], 
        Bomberman.getMenuItems(52)[0], Bomberman.getMenuItems(53)[0], Bomberman.getMenuItems(54)[0], 
        Bomberman.getMenuItems(55)[0], Bomberman.getMenuItems(56)[0], Bomberman.getMenuItems(57)[0], Bomberman.getMenuItems(58)[0], Bomberman.getMenuItems(59)[0],
         Bomberman.getMenuItems(60)[0], Bomberman.getMenuItems(61)[0]};
        endLines = Bomberman.getMenuItems(31);
        creditLines = Bomberman.getMenuItems(32);
        helpText = Bomberman.getMenuItems(15)[0];
        screenLabel = Bomberman.getMenuItems(33)[0];

        helpScroll=16;
        
        setFullScreenMode(true);
        game = Bomberman.getMidlet();
        textRenderer = Bomberman.font;
        game.platformCode = getHeight();

        refreshShopItems();

        String[] reducedMain = new String[mainMenu.length - 1];
        reducedMain[0] = mainMenu[0];
        reducedMain[1] = mainMenu[1];
        for (int i = 3; i < mainMenu.length; i++) {
            reducedMain[i - 1] = mainMenu[i];
        }
        mainMenu = reducedMain;

        mainMenuWidth = maxTextWidth(mainMenu);
        mainMenuHeight = computeMenuHeight(mainMenu);
        difficultyWidth = maxTextWidth(difficultyMenu);
        difficultyHeight = computeMenuHeight(difficultyMenu);
        maxTextWidth(optionsMenu);
        computeMenuHeight(optionsMenu);
        phoneWidth = maxTextWidth(phoneNumber);
        phoneHeight = computeMenuHeight(phoneNumber);
        messageWidth = maxTextWidth(messageLines);
        messageHeight = computeMenuHeight(messageLines);
        gameMenuWidth = maxTextWidth(gameMenu);
        gameMenuHeight = computeMenuHeight(gameMenu);
        refreshSettingsItems();

        try {
            try {
                logoImage = Image.createImage("/pics/menu/game_logo.png");
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        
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

        screen = Bomberman.gameState;
    }

    private void loadHelp() {
        try {
            helpLines = Bomberman.loader.readLines(new StringBuffer()
                    .append("/txt/help_")
                    .append(Bomberman.languageCodes[Bomberman.languageIndex])
                    .append(".txt")
                    .toString(), true);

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
            helpLines = new String[1];
            helpLines[0] ="no file";
        }
    }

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

    private void drawMenu(String[] items, Graphics graphics, int selected, int height, int offset) {
        int startY = (getHeight() - height) / 2 + 10 + offset;
        for (int i = 0; i < items.length; i++) {
            if (i == selected) {
                graphics.setColor(142, 155, 221);
                graphics.fillRect(0, startY - 10 + (i * height) / items.length - 4, getWidth(), height / items.length - 4);
            }
            if (selected == i) {
                textRenderer.drawText(items[i], graphics, (getWidth() - textRenderer.measureWidth(items[i])) / 2, startY + (i * height) / items.length);
            } else {
                textRenderer.drawSmallText(items[i], graphics, (getWidth() - textRenderer.measureWidth(items[i])) / 2, startY + (i * height) / items.length);
            }
        }
    }

    private void drawLogo(Graphics graphics, int y) {
        int x = (getWidth() - logoImage.getWidth()) / 2;
        graphics.drawImage(logoImage, x, y, 36);
    }

    private void drawLines(String[] lines, Graphics graphics, int startY) {
        for (int i = 0; i < lines.length; i++) {
            textRenderer.drawText(lines[i], graphics, (getWidth() - textRenderer.measureWidth(lines[i])) / 2, startY + i * 12);
        }
    }

    protected final void paint(Graphics graphics) {
        if ((screen == 808 && Bomberman.config.currentMap == 1) || screen == 98 || screen == 97 || screen == 99) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
        } else {
            graphics.drawImage(background, 0, 0, 20);
        }
        if (screen == 0) {
        	drawLogo(graphics, ((getHeight() - mainMenuHeight) / 2) + 10);
        	drawMenu(mainMenu, graphics, mainSelected, mainMenuHeight, 20);
        }

        if (screen == 1) {
        	drawLogo(graphics, ((getHeight() - difficultyHeight) / 2) - 10);
        	drawMenu(difficultyMenu, graphics, difficultySelected, difficultyHeight, 0);
        }

        if (screen == 4) {
        	String[] lines=splitText(helpText, ' ');
        	lines=wrapLines(lines, getWidth());
        	int startY = ((getHeight() -phoneHeight -12*lines.length)/ 2) - 10;
        	
        	drawLogo(graphics, startY);
        	
        	startY += 20;
        	drawLines(lines, graphics, startY);
        	
        	startY += 12*lines.length;
            drawMenu(phoneNumber, graphics, phoneSelected, phoneHeight, startY / 2 - 10);
        }

        if (screen == 5) {
            int startY = (getHeight() - messageHeight) / 2 - 10;
            drawLogo(graphics, startY - (startY - logoImage.getHeight()) / 3 - 5);

            textRenderer.drawText(texts[1], graphics, (getWidth() - textRenderer.measureWidth(texts[1])) / 2, (getHeight() - messageHeight) / 2 + 10);
            textRenderer.drawText(new StringBuffer()
                    .append(texts[2])
                    .append(earned)
                    .toString(), graphics, (getWidth() - textRenderer.measureWidth(new StringBuffer()
                    .append(texts[2])
                    .append(earned)
                    .toString())) / 2, (getHeight() - messageHeight) / 2 + 25);
            textRenderer.drawText(texts[3], graphics, (getWidth() - textRenderer.measureWidth(texts[3])) / 2, (getHeight() - messageHeight) / 2 + 45);
            drawMenu(messageLines, graphics, 0, messageHeight, 50);
        }

        if (screen == 6) {
        	drawLogo(graphics, ((getHeight() -(shopHeight + 20)) / 2) - 10);
        	textRenderer.drawText(texts[5], graphics, (getWidth() - textRenderer.measureWidth(texts[5])) / 2, (getHeight() - shopHeight) / 2 + 10);
            drawMenu(shopItems, graphics, shopSelected, shopHeight, 20);
        }

        if (screen == 7) {
        	drawLogo(graphics, ((getHeight() - (shopHeight + 20)) / 2) - 10);
            textRenderer.drawText(texts[4], graphics, (getWidth() - textRenderer.measureWidth(texts[4])) / 2, (getHeight() - shopHeight) / 2 + 10);
            drawMenu(shopItems, graphics, shopSelected, shopHeight, 20);
        }

        if (screen == 808) {
            if (Bomberman.config.currentMap != 1) {
                screen = 88;
            } else {
                int startY = (getHeight() - GameScreen.introImage.getHeight() - 12 * introLines.length - 12) / 2;
                graphics.drawImage(GameScreen.introImage, (getWidth() - GameScreen.introImage.getWidth()) / 2, startY, 20);
                drawLines(introLines, graphics, startY + GameScreen.introImage.getHeight() + 24);
            }
        }

        if (screen == 888) {
            if (Bomberman.config.currentMap != 1) {
                screen = 88;
            } else {
                drawLines(confirmLines, graphics, (getHeight() - 12 * confirmLines.length) / 2);
            }
        }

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
        	String[] titles = levelTitles[Bomberman.level.goalType];
        	titles[0] = new StringBuffer()
        			.append(Bomberman.getMenuItems(20)[0])
                    .append(" ")
                    .append(Bomberman.config.currentMap)
                    .toString();
            
        	drawLines(titles, graphics, (getHeight() - gameMenuHeight) / 2 - 20);
        	
        	int offset=(titles.length - 1) * 10;
        	drawMenu(gameMenu, graphics,gameSelected , gameMenuHeight, offset);
        }

        if (screen == 9) {
            drawLines(helpLines, graphics, helpScroll);
        }

        if (screen == 10) {
        	drawLogo(graphics, ((getHeight() - settingsHeight) / 2) - 10);
        	drawMenu(toggleItems, graphics, settingsSelected, settingsHeight, 0);
        }

        if (screen == 99) {
            int startY = (getHeight() - GameScreen.winImage.getHeight()) / 2;
            drawLines(endLines, graphics, startY - 12 * endLines.length);
            graphics.drawImage(GameScreen.winImage, (getWidth() - GameScreen.winImage.getWidth()) / 2, startY, 20);
            
            startY += GameScreen.winImage.getHeight();
            drawLines(creditLines, graphics, startY + 12);
        }

        if (screen == 98) {
            if (GameScreen.screenState > 0) {
                Image image = optionIndex == 0 ? GameScreen.gameOverGreenImage : GameScreen.gameOverImage;
                int menuHeight = computeMenuHeight(optionLabels);
                int startY = (getHeight() - image.getHeight() - menuHeight) / 2;
                drawLines(new String[]{new StringBuffer()
                        .append(screenLabel)
                        .append(" ")
                        .append(GameScreen.screenState)
                        .toString()}, graphics, startY - 12);
                graphics.drawImage(image, (getWidth() - image.getWidth()) / 2, startY, 20);
                
                startY += image.getHeight();
                maxTextWidth(optionLabels);
                drawMenu(optionLabels, graphics, optionIndex, menuHeight, startY - (getHeight() - menuHeight) / 2);
            } else {
                screen = 97;
            }
        }

        if (screen == 97) {
            int startY = (getHeight() - GameScreen.gameOverImage.getHeight()) / 2;
            drawLines(new String[]{gameOverText}, graphics, startY - 12);
            graphics.drawImage(GameScreen.gameOverImage, (getWidth() - GameScreen.gameOverImage.getWidth()) / 2, startY, 20);
            
            startY += GameScreen.gameOverImage.getHeight();
            drawLines(gameOverLines, graphics, startY + 24);
        }
    }

    protected final void keyRepeated(int keyCode) {
        keyReleased(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        if (keyCode == -26 || keyCode == -5) { //这些按键结束号码输入
            enteringNumber = false;
        }
        
        if (enteringNumber) { //编辑phone Number

            if ((keyCode - 48 >= 0) && (keyCode - 48 <= 9)) {
                StringBuffer sb = new StringBuffer();
                phoneNumber[0] = sb.append(phoneNumber[0])
                        .append(Integer.toString(keyCode - 48))
                        .toString();

                //输入满16位数字后结束输入
                digitCount++;
                if (digitCount == 16) {
                    enteringNumber = false;
                    digitCount = 0;
                }
                
                phoneWidth = maxTextWidth(phoneNumber);
            }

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
                if (screen == 0) {
                    if (mainSelected < mainMenu.length - 1) {
                        ++mainSelected;
                    } else {
                        mainSelected = 0;
                    }
                }
                if (screen == 1) {
                    if (difficultySelected < difficultyMenu.length - 1) {
                        ++difficultySelected;
                    } else {
                        difficultySelected = 0;
                    }
                }
                
                if (screen == 4) {
                    if (phoneSelected < phoneNumber.length - 1) {
                        ++phoneSelected;
                    } else {
                        phoneSelected = 0;
                    }
                    
                    if (phoneSelected == 0) {
                        enteringNumber = true;
                    }
                }
                if (screen == 6 || screen == 7) {
                    if (shopSelected < shopItems.length - 1) {
                        ++shopSelected;
                    } else {
                    	shopSelected = 0;
                    }
                }
                if (screen == 8) {
                    if (gameSelected < gameMenu.length - 1) {
                        ++gameSelected;
                    } else {
                        gameSelected = 0;
                    }
                }
                if (screen == 9) {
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
                    if (optionIndex < optionLabels.length - 1) {
                        ++optionIndex;
                    } else {
                        optionIndex = 0;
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
                    if (difficultySelected > 0) {
                        --difficultySelected;
                    } else {
                        difficultySelected = difficultyMenu.length - 1;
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
                    if (shopSelected > 0) {
                        --shopSelected;
                    } else {
                    	shopSelected = shopItems.length - 1;
                    }
                }

                if (screen == 8) {
                    if (gameSelected > 0) {
                        --gameSelected;
                    } else {
                        gameSelected = gameMenu.length - 1;
                    }
                }

                if (screen == 9) {
                    helpScroll += 4;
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
                    if (optionIndex > 0) {
                        --optionIndex;
                    } else {
                        optionIndex = optionLabels.length - 1;
                    }
                }
            }

            // 确定键
            if (game.isSelectKey(keyCode)) {
                if (screen == 0) {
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
                        helpScroll = 16;
                        screen = 9;
                    }
                    
                    if (mainSelected == 4) {
                    	Bomberman.quitApp();
                    }
                } else {
                	
                    if (screen == 1) {
                        if (difficultySelected == 0) {
                        	Bomberman.config.loadConfig();
                            GameConfig gameConfig = Bomberman.config;
                            gameConfig.loadMap();
                            screen = 888;
                        }
                        if (difficultySelected == 1) {
                            screen = 6;
                        }
                        
                        if (difficultySelected == 3) {
                            screen = 0;
                        }
                    } else {
                    
                        if (screen == 4) {
                            if (phoneSelected == 0) {
                                MenuCanvas _this = this;
                                String phoneNum = phoneNumber[0];
                                String message = _this.smsMessage;
                                earned = 0;
                                if (_this.game.sendSMS(phoneNum, message)) {
                                	_this.phoneNumber[0] = "+";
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
                                	if (shopSelected == 4) {
                                        screen = 1;
                                        return;
                                    } else {
                                    	int itemidx=shopSelected;
                                        MenuCanvas _this =this;
                                        if (!shopItems[itemidx].equals(Bomberman.getMenuItems(1)[0])) {

                                            Bomberman.saves.loadSlot(itemidx, true);
                                            if (Bomberman.config.currentMap != 1) {
                                                _this.game.showShop();
                                            } else {
                                                Bomberman.config.loadMap();
                                                _this.screen = 888;
                                            }
                                        }
                                    }
                                } else {

                                    if (screen == 7) { //商店
                                        if (shopSelected == 4) { //商店返回菜单
                                            openShopMenu();
                                        } else {
                                            Bomberman.config.stats.money -= Bomberman.config.savePrice;
                                            int itemidx=shopSelected;
                                            MenuCanvas bcCanvasr =this;
                                            Bomberman.saves.saveSlot(itemidx, 0);
                                            bcCanvasr.refreshShopItems();

                                            shopSelected = 4;
                                        }
                                    } else {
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
                                            if (gameSelected == 0) {
                                         		GameConfig gameConfig = Bomberman.config;
                                                gameConfig.game.showGCanvas();
                                            }

                                            if (gameSelected == 1) {
                                                screen = 0;
                                                return;
                                            }
                                        } else {
                                            if (screen == 9) {
                                                screen = 0;
                                            }

                                            if (screen == 10) {
                                                if (settingsSelected == 0) {

                                                    MenuCanvas _this = this;
                                                    if (!game.musicOn) {
                                                        _this.game.musicOn = true;
                                                        _this.game.loadSounds();
                                                        _this.game.startMusic();
                                                    } else {
                                                        _this.game.musicOn = false;
                                                        _this.game.stopMusic();
                                                    }
                                                }

                                                if (settingsSelected == 1) {
                                                    MenuCanvas _this = this;
                                                    if (!game.sfxOn) {
                                                        _this.game.sfxOn = true;
                                                    } else {
                                                        _this.game.sfxOn = false;
                                                    }
                                                }
                                                if (settingsSelected == 2) {
                                                    screen = 0;
                                                }
                                                refreshSettingsItems();
                                            }

                                            if (screen == 98) {
                                                switch (optionIndex) {
                                                    case 0:
                                                        GameScreen.speedScale = 0;
                                                        PlayerState gameStats = Bomberman.config.stats;
                                                        gameStats.lives = 3;
                                                        Bomberman.config.stats.health = Bomberman.config.stats.maxHealth;
                                                        Bomberman.config.stats.energy = Bomberman.config.stats.maxEnergy;
                                                        Bomberman.config.loadMap();
                                                        screen = 88;
                                                        GameScreen.speedScale = 1;
                                                        return;
                                                    case 1:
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

    private void openShopMenu() {
        screen = 0;
        game.showShop();
    }

    static String[] splitText(String s, char delimiter) {
    	
    	Hashtable hashtable=new Hashtable();
        int parts = 0;

        s = s.trim();
        int delimiterIndex = s.indexOf(delimiter);
        parts = hashtable.size();
        while (delimiterIndex >= 0) {
            int lineEnd = delimiterIndex + (delimiter != 124 ? 1 : 0);
            String part = s.substring(0, lineEnd);
            if (part.trim().length() > 0) {
                hashtable.put(new Integer(parts), part);
                ++parts;
            }
            s = s.substring(delimiterIndex + 1);
            delimiterIndex = s.indexOf(delimiter);
        }

        if (s.trim().length() > 0) {
            hashtable.put(new Integer(parts), s);
        }

        String[] result = new String[hashtable.size()];
        for (int i = 0; i < hashtable.size(); i++) {
            result[i] = (String) hashtable.get(new Integer(i));
        }

        return result;
    }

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
                hashtable.put(new Integer(index), buffer);
                ++index;
                buffer = words[i];
            }
        }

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
