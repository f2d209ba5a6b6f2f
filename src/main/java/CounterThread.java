final class CounterThread
  extends Thread
{
  CounterThread(GameScreen screen) {}
  
  public final void run()
  {
    GameScreen.screenState = 13;
    while (GameScreen.screenState > 0)
    {
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException e) {}
      GameScreen.screenState -= GameScreen.speedScale;
    }
  }
}
