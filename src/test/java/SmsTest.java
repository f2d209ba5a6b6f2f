import static org.junit.Assert.*;

import org.junit.Test;

public class SmsTest
{
  @Test
  public void smsPaysAtMostThreeTimes() throws Throwable
  {
    Phone.run(SmsTest.class, "sms");
  }
  
  static void sms()
  {
    Phone.toShop();
    PlayerState player = Bomberman.config.stats;
    Phone.capture();
    try
    {
      int money = player.money;
      for (int i = 0; i < 4; i++)
      {
        send("123");
        // Paid at most three times: sends 1 to 4 add 1, 2, 3 and 3 times smsReward.
        assertEquals(money + Bomberman.config.smsReward * Math.min(i + 1, 3), player.money);
      }
      // cleared, the number is empty: nothing is sent, nothing paid
      MenuCanvas.smsCredits = 3;
      send(null);
      assertEquals(money + Bomberman.config.smsReward * 3, player.money);
    }
    finally
    {
      Phone.release();
    }
    // The buffer is kept after release, so it is read here.
    assertTrue(Phone.printed().contains("SMS to +123: Play BomberXmen and get money!"));
  }
  
  // from the shop: get money, type the number (or clear it when null), send, OK back to the shop
  static void send(String digits)
  {
    while (!(Phone.current() instanceof ShopCanvas)) Phone.tick("the shop");
    Phone.press(Phone.FIRE);
    while (!(Phone.current() instanceof MenuCanvas)) Phone.tick("the SMS screen");
    Phone.press(Phone.DOWN);
    if (digits == null) {
      // FIRE on the number field clears it.
      Phone.press(Phone.FIRE);
    }
    Phone.press(Phone.UP);
    for (int i = 0; digits != null && i < digits.length(); i++) {
      // Digits go in as their character codes, the MIDP digit key codes.
      Phone.press(digits.charAt(i));
    }
    Phone.press(Phone.FIRE);
    // 5 is the screen after sending.
    assertEquals(5, Phone.field(Phone.current(), "screen"));
    Phone.press(Phone.FIRE);
  }
}
