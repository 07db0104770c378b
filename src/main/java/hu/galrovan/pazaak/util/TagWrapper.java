/*
 * Pairs a CardPicker with an int position in one object.
 */
package hu.galrovan.pazaak.util;

public class TagWrapper {
		
	public TagWrapper(CardPicker picker, int position) {
		this.picker = picker;
		this.position = position;
	}  
	
	public CardPicker picker;
	public int position;

}
