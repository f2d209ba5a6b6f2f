/*
 * Holds a shop entry's name, buy and sell prices and an icon from /pics/bonus/; the icon stays
 * null if loading fails.
 */
import javax.microedition.lcdui.Image;

public final class ShopItem {
	
	String name;
	Image icon;
	
	int price;
	int sellPrice;	
	
	public ShopItem(String name, String icon, int price, int sellPrice) {
		this.name = name;
		this.price = price;
		this.sellPrice = sellPrice;
		
		try {
			this.icon = Image.createImage("/pics/bonus/" + icon + ".png");
		} catch (Exception e) {}
	}

}
