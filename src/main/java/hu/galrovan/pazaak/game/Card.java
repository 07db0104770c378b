package hu.galrovan.pazaak.game;

import android.graphics.drawable.Drawable;

/**
 * Card model class
 *
 *
 */
public class Card {
	
	private String id;
	private int selectedValue;
	private boolean tie;
	private int[] toggleValues;
	private Drawable cardDrawable;
    private boolean playerCard;
    private Object tag;

	private int type;
    private int[] values;
    private String[] playedAs;
	
	/**
	 * values and playedAs are parallel arrays: playedAs[i] is the id reported when values[i] is
	 * chosen. The arrays are stored as given, not copied.
	 */
	public Card(String id, int type, Drawable resource, int[] values, String[] playedas, int[] toggleValues, boolean tie, boolean playercard) {
		this.tie = false;
		this.selectedValue = 0;
		this.tag = null;
		this.id = id;
		this.type = type;
		this.cardDrawable = resource;
		this.values = values;
		this.playedAs = playedas;
		this.toggleValues = toggleValues;
		this.tie = tie;
        this.playerCard = playercard;
	}

	@Override
	public Card clone() {
		// The copy gets its own arrays but shares the drawable. Its tag is reset to null and its
		// selected index to 0.
		return new Card(id, type, cardDrawable, values.clone(), playedAs.clone(), toggleValues.clone(), tie, playerCard);
	}
	
	/**
	 * Set the values of the card
	 * @param values
	 */
	public void setValues(int[] values) {
		this.values = values;
	}
	
	/**
	 * Get the card values
	 */
	public int[] getValues() {
		// Returns the stored array itself, so writing into it changes this card.
		return this.values;
	}

	
	/**
	 * Set the values that can be toggled by the player
	 * @param toggleValues
	 */
	public void setToggleValues(int[] toggleValues) {
		this.toggleValues = toggleValues;
	}
	
	/**
	 * Get the toggleValues
	 */
	public int[] getToggleValues() {
		return this.toggleValues;
	}
	
	/**
	 * Set if the card is a tie card
	 * @param tie
	 */
	public void setTie(boolean tie) {
		this.tie = tie;
	}
	
	/**
	 * Get if the card is a tie game card
	 */
	public boolean isTie() {
		return this.tie;
	}
	
	/**
	 * Get the card drawable
	 * @return
	 */
	public Drawable getCardDrawable() {
		return cardDrawable;
	}

	/**
	 * Set the card drawable
	 * @param cardDrawable
	 */
	public void setCardDrawable(Drawable cardDrawable) {
		this.cardDrawable = cardDrawable;
	}

	public void setId(String id) {
		this.id = id;
		
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setPlayedAs(String[] playedAs) {
		this.playedAs = playedAs;
	}
	
	public String[] getPlayedAs() {
		return this.playedAs;
	}
	
	/**
	 * If the card is a plus-minus card, you should select the value to use.
	 * @param indx
	 */
	public void setSelectedValue(int indx) {
		// This is an index into values and playedAs. It must stay below their length, or
		// cardToServerCard throws.
		this.selectedValue = indx;		
	}
	
	/**
	 * Get the index of the selected value from the values array.
	 * @return
	 */
	public int getSelectedValue() {
		return this.selectedValue;
	}
	
	public void setPlayerCard(boolean value) {
		this.playerCard = value;
	}
	
	public boolean isPlayerCard() {
		return this.playerCard;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}
	
	
	/**
	 * Returns this so a tag can be set inside an expression.
	 */
	public Card setTag(Object object) {
		this.tag = object;
		return this;
	}

	public Object getTag() {
		return this.tag;
	}
}
