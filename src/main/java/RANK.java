public enum RANK
{
	ACE (0, 1),
	TWO (1, 2),
	THREE (2, 3),
	FOUR (3, 4),
	FIVE (4, 5),
	SIX (5, 6),
	SEVEN (6, 7),
	EIGHT (7, 8),
	NINE (8, 9),
	TEN (9, 10),
	/**
	 * Jack, queen and king keep their own values but each scores 10, the same as a ten.
	 */
	JACK (10, 10),
	QUEEN (11, 10),
	KING (12, 10);
	
	private final int VALUE;
	private final int SCORE;
	
	/**
	 * The value indexes Deck's cards table and, plus one, names the image file; an ace scores 1
	 * and Player.calcScore decides whether it counts 11.
	 */
	RANK(int value, int score)
	{
		VALUE = value;
		SCORE = score;
	}
	
	int value()
	{
		return VALUE;
	}
	
	int score()
	{
		return SCORE;
	}
}
