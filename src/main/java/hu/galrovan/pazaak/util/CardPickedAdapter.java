/*
 * Lists the picked cards: picked holds indexes into cardPickers, so position p shows
 * cardPickers.get(picked.get(p)). Items reuse the pick layout with its counter hidden, so only the
 * card image shows.
 */
package hu.galrovan.pazaak.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.galrovan.pazaak.R;

import java.util.ArrayList;

public class CardPickedAdapter extends BaseAdapter {

	private ArrayList<CardPicker> cardPickers;
	/**
	 * One index into cardPickers per shown item; a repeated index shows the same CardPicker twice,
	 * and an index outside cardPickers makes getItem throw.
	 */
	private ArrayList<Integer> picked;
	private LayoutInflater inflater;
	
	public CardPickedAdapter(LayoutInflater inflater, ArrayList<CardPicker> cardPickers, ArrayList<Integer> picked) {
		this.inflater = inflater;
		this.cardPickers = cardPickers;
		this.picked = picked;
	}
	
	@Override
	public int getCount() {
		return picked.size();
	}

	@Override
	public CardPicker getItem(int position) {
		return cardPickers.get(picked.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cpv;
		if (convertView == null) {
			cpv = inflater.inflate(R.layout.itemcardpick, null);
			cpv.setTag(getItem(position));
			
			ImageView cardIV = (ImageView) cpv.findViewById(R.id.ImageViewCardPick);
			cardIV.setImageDrawable(getItem(position).getCard().getCardDrawable());
			
			TextView tw = (TextView)cpv.findViewById(R.id.TextViewcardCount);
			tw.setVisibility(View.GONE);
		} else {
			cpv=convertView;
			cpv.setTag(getItem(position));
			
			ImageView cardIV = (ImageView) cpv.findViewById(R.id.ImageViewCardPick);
			// Recycled item: only the tag and image are rebound; the counter was hidden when the
			// view was inflated.
			cardIV.setImageDrawable(getItem(position).getCard().getCardDrawable().mutate());
		}
		return cpv;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return picked.size()==0;
	}

}
