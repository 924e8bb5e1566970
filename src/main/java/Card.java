import java.awt.MediaTracker;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * One card's image, suit and rank. The load status is only logged, so a Card is created even when
 * its image fails to load.
 */
public class Card
{
	// what image has the card
	ImageIcon image;
	
	// the suit of the card
	SUIT suit;
	
	// the rank of the card
	RANK rank;
	
	// card constructor that takes an image file path
	public Card(String imagePath, SUIT suit, RANK rank)
	{
		image = new ImageIcon(imagePath);
		int status = image.getImageLoadStatus();
		String logmsg = "Loading " + imagePath + ( status == MediaTracker.COMPLETE ? " succeeded" : " failed" );
		System.out.println(logmsg);
		this.suit = suit;
		this.rank = rank;
	}
	
	// another public card constructor that takes a URL
	public Card(URL imagePath, SUIT suit, RANK rank)
	{
		image = new ImageIcon(imagePath);
		int status = image.getImageLoadStatus();
		String logmsg = "Loading " + imagePath + ( status == MediaTracker.COMPLETE ? " succeeded" : " failed" );
		System.out.println(logmsg);
		this.suit = suit;
		this.rank = rank;
	}
	
	ImageIcon getImage()
	{
		return image;
	}
	
	SUIT getSuit()
	{
		return suit;
	}
	
	RANK getRank()
	{
		return rank;
	}
}
