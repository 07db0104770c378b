package hu.galrovan.pazaak.game;

/**
 * Contains settings.
 *
 *
 */
public class Game {

	/**
	 * Basic game implementation 
	 */
	public static final int GAME_ID = 1;
	/**
	 * Side deck contains 10 cards
	 */
	public static final int SIDEDECK_SIZE = 10;
	
	/**
	 * You can use 4 cards maximum at one game
	 */
	public static final int SIDEDECK_LIMIT = 4;
	
	/**
	 * Each player can play 9 cards in a round.
	 */
	public static final int MAX_CARDS = 9;
	
	/**
	 * 40 cards in base deck.
	 */
	public static final int BASEDECK_SIZE = 40;		
	
	/**
	 * Score limit, kept here with the other rule constants so changes stay in one place.
	 */
	public static final int SCORE_LIMIT = 20;
}
