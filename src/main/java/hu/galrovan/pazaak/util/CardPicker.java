/*
 * Holds one card's pick state for the picking adapters: how many are available, how many are
 * picked, and the counter view last bound by CardPickAdapter. Count minus picked is the remaining
 * number shown.
 */
package hu.galrovan.pazaak.util;

import android.view.View;

import hu.galrovan.pazaak.game.Card;

public class CardPicker {
	private Card card;
	private int count;
	private int picked;
	private View assignedView;
	public CardPicker(Card card, int count, int picked) {
		this.card=card;
		this.count=count;
		this.picked=picked;
	}
	
	public void setCard(Card card) {
		this.card = card;
	}
	public Card getCard() {
		return card;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	public int getCount() {
		return count;
	}
	
	public void setPicked(int picked) {
		this.picked = picked;
	}
	public int getPicked() {
		return picked;
	}
	
	public void setAssignedView(View assignedView) {
		this.assignedView = assignedView;
	}
	public View getAssignedView() {
		return assignedView;
	}
	
}
