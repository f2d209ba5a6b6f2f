/**
 * Loads the GameScreen images in the background, then clears the loadingImages flag.
 */
final class ClearThread
  extends Thread
{
  public final void run()
  {
    GameScreen.loadImages();
    GameScreen.loadingImages = false;
  }
}
