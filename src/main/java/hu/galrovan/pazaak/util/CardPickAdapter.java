/*
 * Lists CardPicker entries as items that show the card's drawable, a remaining/total counter and a
 * lock icon when the entry's count is zero. getView either inflates a new item or refills a
 * recycled one. It tags the item with its CardPicker and stores the counter TextView back into
 * that CardPicker, so other code can update the counter without rebinding the whole list.
 */
package hu.galrovan.pazaak.util;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.galrovan.pazaak.R;

import java.util.ArrayList;

public class CardPickAdapter extends BaseAdapter {

	/**
	 * Backing list is kept by reference; positions map directly to its indexes, and getItemId
	 * returns the position itself.
	 */
	private ArrayList<CardPicker> cardPickers;
	private LayoutInflater inflater;
	private Typeface typeFace;
	
	public CardPickAdapter(LayoutInflater inflater, Typeface typeFace, ArrayList<CardPicker> cardPickers) {
		this.inflater = inflater;
		this.typeFace = typeFace;
		this.cardPickers = cardPickers;
	}
	
	@Override
	public int getCount() {
		return cardPickers.size();
	}

	@Override
	public CardPicker getItem(int position) {
		return cardPickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cpv;
		// New item: inflate without a parent, then bind; the typeface is applied in this branch.
		if (convertView == null) {
			cpv = inflater.inflate(R.layout.itemcardpick, null);
			cpv.setTag(getItem(position));
			
			ImageView cardIV = (ImageView) cpv.findViewById(R.id.ImageViewCardPick);
			cardIV.setImageDrawable(getItem(position).getCard().getCardDrawable());
			
			TextView tw = (TextView)cpv.findViewById(R.id.TextViewcardCount);
			// Counter text is count minus picked, then the count; e.g. count 3 and picked 1 give
			// "2/3".
			tw.setText(((getItem(position).getCount()-getItem(position).getPicked())+"/"+getItem(position).getCount()));
			tw.setTypeface(typeFace);
			
			ImageView imageViewLock = (ImageView)cpv.findViewById(R.id.imageViewLock);
			// A zero count is shown with the lock icon; otherwise the icon is GONE so it takes no
			// layout space.
			if (getItem(position).getCount()==0) {
				imageViewLock.setVisibility(View.VISIBLE);
			} else {
				imageViewLock.setVisibility(View.GONE);
			}
		} else {
			// Recycled item: the tag, image and counter are rebound for the new position, and the
			// drawable is mutated so its state is not shared with other views using it.
			cpv=convertView;
			cpv.setTag(getItem(position));
			
			ImageView cardIV = (ImageView) cpv.findViewById(R.id.ImageViewCardPick);
			cardIV.setImageDrawable(getItem(position).getCard().getCardDrawable().mutate());
			
			TextView tw = (TextView)cpv.findViewById(R.id.TextViewcardCount);
			tw.setText(((getItem(position).getCount()-getItem(position).getPicked())+"/"+getItem(position).getCount()));

			
			ImageView imageViewLock = (ImageView)cpv.findViewById(R.id.imageViewLock);
			if (getItem(position).getCount()==0) {
				imageViewLock.setVisibility(View.VISIBLE);
			} else {
				imageViewLock.setVisibility(View.GONE);
			}
		}
		// Re-assigned on every call, so after recycling each CardPicker points at the counter view
		// that currently shows it.
		cardPickers.get(position).setAssignedView(cpv.findViewById(R.id.TextViewcardCount));
		return cpv;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return cardPickers.size()==0;
	}

}
