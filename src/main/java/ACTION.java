/**
 * Last move of a player; updateHand turns each value into label text.
 */
public enum ACTION
{

	NONE (), 
	HIT (), 
	STAY (), 
	BUST ();
}
