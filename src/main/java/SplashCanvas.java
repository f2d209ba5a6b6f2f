/*
 * Drives the first screen through four stages on successive calls: a language list, then a menu
 * built from the first text line, then a fading logo, then a start image. After the start image it
 * calls showMenu once GameScreen.loadingImages is false. keyReleased moves between the first two
 * stages and loads the chosen language's text, SaveManager and GameConfig. paint advances the logo
 * and start stages by one fadeStep per call, so their length depends on how often paint runs. Both
 * menus are drawn by drawMenu, using a height from computeMenuHeight.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
  private BitmapFont renderer;
  private Bomberman midlet;
  private Image startImage;
  private Image logoImage;
  private int[] pixels;
  // alpha masks used to fade the logo in and out
  private int[] fadeMasks = { 301989887, 587202559, 872415231, 1157627903, 1442840575, 1728053247, 2013265919, -1996488705, -1711276033, -1426063361, -1140850689, -855638017, -570425345, -285212673, -1 };
  /**
   * Counts paints from 0 to 64, first through the logo stage and then again through the start
   * stage.
   */
  private int fadeStep = 0;
  private boolean showingMenu = false;
  /**
   * Only the language list is active at first; each key or paint transition turns one stage off as
   * it turns the next on.
   */
  private boolean showingLanguages = true;
  /**
   * Only entries 1 and 2 of the menu can be highlighted; entry 0 is drawn but never selected.
   */
  private int selectedIndex = 1;
  private int maxTextWidth;
  private int menuHeight;
  private String[] menuItems;
  private boolean showingStart;
  private boolean showingLogo = false;
  
  public SplashCanvas()
  {
    setFullScreenMode(true);
    midlet = Bomberman.getMidlet();
    renderer = Bomberman.font;
    // Sized for the language list first; both values are recomputed for the menu after a language
    // is chosen.
    maxTextWidth = maxTextWidth(Bomberman.languageNames);
    menuHeight = computeMenuHeight(Bomberman.languageNames);
    try
    {
      System.gc();
      startImage = Image.createImage("/start.png");
      logoImage = Image.createImage("/logo.png");
    }
    catch (Exception e) {}
  }
  
  /**
   * Returns the widest measured text, or 0 for an empty array.
   */
  private int maxTextWidth(String[] items)
  {
    int result = 0;
    for (int i = 0; i < items.length; i++)
    {
      int width = renderer.measureWidth(items[i]);
      if (width >= result) {
        result = width;
      }
    }
    return result;
  }
  
  /**
   * Spacing is derived from three-fifths of the screen height and clamped between 3 and 12, and
   * each row is 12 plus the spacing. With a height of 320 and 6 items: (192 - 72) / 6 = 20, which
   * is clamped to 12, giving 24 * 6 = 144.
   */
  private int computeMenuHeight(String[] items)
  {
    int height = 0;
    if ((items != null) && (items.length > 0))
    {
      int spacing;
      if ((spacing = (3 * getHeight() / 5 - items.length * 12) / items.length) > 12) {
        spacing = 12;
      }
      if (spacing < 3) {
        spacing = 3;
      }
      height = (spacing + 12) * items.length;
    }
    return height;
  }
  
  /**
   * Rows are evenly pitched at height / items.length, centred both ways. With a height of 144 and
   * 6 items, the pitch is 24, and the highlight bar starts 14 pixels above each row's text y and
   * is 20 pixels tall.
   */
  private void drawMenu(String[] items, Graphics graphics, int selected, int height, int reserved)
  {
    int startY = (getHeight() - height) / 2 + 10;
    for (int i = 0; i < items.length; i++)
    {
      if (i == selected)
      {
        graphics.setColor(142, 155, 221);
        graphics.fillRect(0, startY - 10 + i * height / items.length - 4, getWidth(), height / items.length - 4);
      }
      renderer.drawText(items[i], graphics, (getWidth() - renderer.measureWidth(items[i])) / 2, startY + i * height / items.length);
    }
  }
  
  protected final void paint(Graphics graphics)
  {
    if (showingLanguages)
    {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      drawMenu(Bomberman.languageNames, graphics, Bomberman.languageIndex, menuHeight, 0);
    }
    if (showingMenu)
    {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      drawMenu(menuItems, graphics, selectedIndex, menuHeight, 0);
    }
    if (showingLogo)
    {
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      // The pixels are read again from logoImage on every paint, so each frame's mask is applied
      // to the original colours rather than compounding on the previous frame.
      pixels = new int[logoImage.getWidth() * logoImage.getHeight()];
      logoImage.getRGB(pixels, 0, logoImage.getWidth(), 0, 0, logoImage.getWidth(), logoImage.getHeight());
      // Fade in: steps 0 to 29 use masks 0 to 14 via fadeStep / 2. Steps 30 to 35 draw the image
      // unmasked.
      if (fadeStep < 30) {
        for (int i = 0; i < logoImage.getWidth() * logoImage.getHeight(); i++) {
          pixels[i] &= fadeMasks[(fadeStep / 2)];
        }
      }
      // Fade out mirrors the fade in: step 36 uses mask 14 and step 64 uses 14 - 29 / 2 = 0.
      if (fadeStep > 35) {
        for (int i = 0; i < logoImage.getWidth() * logoImage.getHeight(); i++) {
          pixels[i] &= fadeMasks[(14 - (fadeStep - 35) / 2)];
        }
      }
      graphics.drawRGB(pixels, 0, logoImage.getWidth(), (getWidth() - logoImage.getWidth()) / 2, (getHeight() - logoImage.getHeight()) / 2, logoImage.getWidth(), logoImage.getHeight(), true);
      if (fadeStep < 64)
      {
        fadeStep += 1;
      }
      else
      {
        // After 64 steps the logo gives way to the start image, and the counter restarts for that
        // stage.
        showingLogo = false;
        showingStart = true;
        fadeStep = 0;
      }
    }
    else if (showingStart)
    {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      graphics.drawImage(startImage, (getWidth() - startImage.getWidth()) / 2, (getHeight() - startImage.getHeight()) / 2, 20);
      if (fadeStep < 64)
      {
        fadeStep += 1;
      }
      else if (!GameScreen.loadingImages)
      {
        Bomberman.getMidlet().showMenu();
      }
    }
    graphics.setColor(0, 0, 0);
  }
  
  /**
   * Key handling acts on release and only in the language and menu stages; the logo and start
   * stages ignore keys.
   */
  public final void keyReleased(int keyCode)
  {
    if (showingLanguages)
    {
      if (midlet.isUpKey(keyCode))
      {
        Bomberman.languageIndex -= 1;
        if (Bomberman.languageIndex < 0) {
          Bomberman.languageIndex = 0;
        }
      }
      if (midlet.isDownKey(keyCode))
      {
        Bomberman.languageIndex += 1;
        // Up and down clamp at the ends of the list rather than wrapping.
        if (Bomberman.languageIndex == Bomberman.languageNames.length) {
          Bomberman.languageIndex = (Bomberman.languageNames.length - 1);
        }
      }
      if (midlet.isSelectKey(keyCode))
      {
        try
        {
          // For example, languageIndex 1 reads /txt/text_en.txt.
          String path = "/txt/text_" + Bomberman.languageCodes[Bomberman.languageIndex] + ".txt";
          Bomberman.menuText = Bomberman.loader.readLines(path, false);
        }
        catch (Exception e)
        {
          Bomberman.menuText = new String[0];
        }
        // The save manager and config are created only after the language is chosen; GameConfig
        // takes the shared loader and level.
        Bomberman.saves = new SaveManager();
        Bomberman.config = new GameConfig(Bomberman.loader, Bomberman.level);
        menuItems = Bomberman.getMenuItems(0);
        maxTextWidth = maxTextWidth(menuItems);
        menuHeight = computeMenuHeight(menuItems);
        showingLanguages = false;
        showingMenu = true;
        // Returning here keeps the same key release from also reaching the menu branch below,
        // which would otherwise act on the select key at once.
        return;
      }
    }
    if (showingMenu)
    {
      // Down and up both toggle, since only entries 1 and 2 can be selected.
      if (midlet.isDownKey(keyCode)) {
        if (selectedIndex == 1) {
          selectedIndex = 2;
        } else {
          selectedIndex = 1;
        }
      }
      if (midlet.isUpKey(keyCode)) {
        if (selectedIndex == 1) {
          selectedIndex = 2;
        } else {
          selectedIndex = 1;
        }
      }
      if (midlet.isSelectKey(keyCode))
      {
        if (selectedIndex == 1)
        {
          midlet.musicOn = true;
          // Entry 1 loads and starts the music. With music off the players stay null, so the later
          // start and play calls on them do nothing.
          midlet.loadSounds();
          midlet.startMusic();
        }
        else
        {
          midlet.musicOn = false;
        }
        // fadeStep is still 0 here, so the logo starts fully masked at step 0.
        showingLogo = true;
        showingMenu = false;
      }
    }
  }
}
