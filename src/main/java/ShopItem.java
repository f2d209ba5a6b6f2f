import javax.microedition.lcdui.Image;

public final class ShopItem {
	
	String name;
	Image icon;
	
	int price;
	int stock;	
	
	public ShopItem(String name, String icon, int price, int stock) {
		this.name = name;
		this.price = price;
		this.stock = stock;
		
		try {
			this.icon = Image.createImage("/pics/bonus/" + icon + ".png");
		} catch (Exception e) {}
	}

}
