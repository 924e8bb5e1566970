/**
 * Four suits whose values, clamped to 0..3, index Deck's card table and suit names.
 */
public enum SUIT
{
	DIAMONDS (0),
	HEARTS (1),
	CLUBS (2),
	SPADES (3);
	
	private final int VALUE;
	
	SUIT(int value)
	{
		if ( value < 0 )
			value = 0;
		if ( value > 3 )
			value = 3;
		VALUE = value;
	}
	
	int value()
	{
		return VALUE;
	}
}
