/*
 * A square tile of a carousel menu that shows an icon and label, links to neighbouring tiles and
 * reports touches. A press shrinks the icon and notifies listeners; horizontal drags beyond a
 * small threshold are forwarded to the parent menu as scroll distances; release restores the icon
 * and reports either a click or the end of a drag. The listener list is static, so every tile
 * shares it, and each new tile replaces it with an empty list.
 */
package com.telteno.fsms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.R;

import java.util.Iterator;
import java.util.LinkedList;

public class CarouselItem extends RelativeLayout implements View.OnTouchListener {
	public enum CarouselItemAction{
		ACTION_DOWN,
		ACTION_UP,
		ACTION_CLICK,
	}

	public class ItemState {
		public static final int ENABLED = 1;
		public static final int DIMMED = 2;
		public static final int DISABLED = 3;
	}

	public interface OnCarouselItemTouchListener {
		void onCarouselItemTouch(CarouselItem item, CarouselItemAction event);
	};

	private ImageView mItemIcon;
	private TextView mItemLabel;

	private CarouselMenu mParentMenu;
	private CarouselItem mLeftItem;
	private CarouselItem mRightItem;
	private int mItemState;
	private int mTag;

	/**
	 * Alpha values on a 0 to 255 scale: 255 * 48 / 100 = 122 for dimmed and 255 * 18 / 100 = 45
	 * for disabled.
	 */
	private static final int ICON_DIMMED_ALPHA = 0xFF * 48 / 100; // 48% brightness
	private static final int ICON_DISABLED_ALPHA = 0xFF * 18 / 100; // 18% brightness
	private static final int ICON_ENABLED_ALPHA = 0xFF;

	/**
	 * Pixels the icon shrinks on press; MINIMUM_SCROLL_DISTANCES is the horizontal movement in
	 * pixels, per event, that must be exceeded to scroll.
	 */
	private static final int ICON_ANIMATION_DIFFERENCE_SIZE = 10;
	private static final int MINIMUM_SCROLL_DISTANCES = 3;

	private int mPreviousX;
	private boolean mIsMoveAction;
	/**
	 * Static and recreated by every constructor, so listeners must be added after the last tile is
	 * built, or they are dropped.
	 */
	private static LinkedList<OnCarouselItemTouchListener> sOnCarouselItemTouchListener = null;
	private static final int CAROUSEL_PADDING_SIZE = 4;

	public String getLabel() {
		return (String) mItemLabel.getText();
	}

	public void setLeftItem(CarouselItem item){
		mLeftItem = item;
	}

	public CarouselItem getLeftItem(){
		return mLeftItem;
	}

	public void setRightItem(CarouselItem item){
		mRightItem = item;
	}

	public CarouselItem getRightItem(){
		return mRightItem;
	}

	public boolean addOnCarouselItemTouchListener(OnCarouselItemTouchListener listener) {
		// Returns false for a null or already present listener, and otherwise the result of adding
		// it.
		return sOnCarouselItemTouchListener == null || sOnCarouselItemTouchListener.contains(listener) || listener == null ? false :
			sOnCarouselItemTouchListener.add(listener);
	}

	public boolean removeOnCarouselItemTouchListener(OnCarouselItemTouchListener listener) {
		return sOnCarouselItemTouchListener == null || listener == null ? false :
			sOnCarouselItemTouchListener.remove(listener);
	}

	public int getItemTag() {
		return mTag;
	}

	/**
	 * Constructor for initializing a carousel item given a base context, parent.
	 * icon image resource Id, description to be displayed in the item and an
	 * unique item tag
	 */
	public CarouselItem(Context context, CarouselMenu parent, int imageResourceId, String description, int itemTag) {
		super(context);

		mParentMenu = parent;
		mTag = itemTag;
		mIsMoveAction = false;
		mLeftItem = null;
		mRightItem = null;
		mItemState = ItemState.ENABLED;
		sOnCarouselItemTouchListener = new LinkedList<OnCarouselItemTouchListener>();
		int sizeOfCarouselItem = parent.getItemSize();
		RelativeLayout.LayoutParams layout;

		layout = new RelativeLayout.LayoutParams(sizeOfCarouselItem, sizeOfCarouselItem);
		setLayoutParams(layout);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemLayout = layoutInflater.inflate(R.layout.fsms_carousel_item, null);
		// The inner layout is 4 pixels smaller and centred, which leaves 2 pixels of the tile's
		// rounded background visible on each side.
		layout = new RelativeLayout.LayoutParams(sizeOfCarouselItem - CAROUSEL_PADDING_SIZE, sizeOfCarouselItem - CAROUSEL_PADDING_SIZE);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);

		addView(itemLayout, layout);

		mItemIcon = (ImageView) findViewById(R.id.CAROUSEL_IMAGE_VIEW);
		mItemIcon.setImageResource(imageResourceId);

		mItemLabel = (TextView) findViewById(R.id.CAROUSEL_TEXT_VIEW);
		mItemLabel.setText(description);

		setBackgroundResource(R.drawable.fsms_carousel_rounded_edge_layout);
		setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch(event.getAction()){

		case MotionEvent.ACTION_DOWN:
			mPreviousX = (int)event.getRawX();
			mIsMoveAction = false;

			onCarouselItemTouched(CarouselItemAction.ACTION_DOWN);
			getFocus();

			// Returning true claims the gesture, so the following MOVE and UP events are delivered
			// to this view.
			return true;

		case MotionEvent.ACTION_MOVE:

			int currentX = (int)event.getRawX();
			// mPreviousX is updated on every move, so the threshold applies per event: a move from
			// 100 to 103 is ignored, while a move from 103 to 108 scrolls the menu by 5.
			int scrollDistanceDifferences = currentX - mPreviousX;

			mPreviousX = currentX;
			if(scrollDistanceDifferences < -MINIMUM_SCROLL_DISTANCES || 
					scrollDistanceDifferences > MINIMUM_SCROLL_DISTANCES){

				mIsMoveAction = true;
				mParentMenu.scrollCarouselMenu(scrollDistanceDifferences);
			}

			break;

		case MotionEvent.ACTION_UP:

			// Any qualifying move during the gesture turns the release into ACTION_UP instead of
			// ACTION_CLICK.
			onCarouselItemTouched(mIsMoveAction? CarouselItemAction.ACTION_UP : CarouselItemAction.ACTION_CLICK);
			lostFocus();

			return false;

		default:
			break;
		}

		return false;
	}

	public void setItemState(int state) {
		boolean isEnabled = false;
		int alpha;
		switch (state) {
		case ItemState.ENABLED:
			alpha = ICON_ENABLED_ALPHA;
			isEnabled = true;
			break;
		case ItemState.DIMMED:
			alpha = ICON_DIMMED_ALPHA;
			isEnabled = true;
			break;
		case ItemState.DISABLED:
		// Unknown values are treated and stored as DISABLED. DIMMED only lowers the icon alpha and
		// keeps the view enabled.
		default:
			alpha = ICON_DISABLED_ALPHA;
			isEnabled = false;
			state = ItemState.DISABLED;
			break;
		}

		super.setEnabled(isEnabled);
		mItemState = state;

		mItemIcon.setAlpha(alpha);
		mItemLabel.setEnabled(isEnabled);
	}

	public int getItemState() {
		return mItemState;
	}

	private void onCarouselItemTouched(CarouselItemAction event){

		if(sOnCarouselItemTouchListener != null){

			// Listeners must not add or remove listeners inside the callback, because changing the
			// LinkedList during this iteration makes the iterator throw
			// ConcurrentModificationException.
			Iterator<OnCarouselItemTouchListener> typeIter = sOnCarouselItemTouchListener.iterator();
			OnCarouselItemTouchListener listener = null;

			while(typeIter.hasNext()){

				listener = typeIter.next();

				if(listener != null){
					listener.onCarouselItemTouch(this, event);
				}
			}
		}
	}

	private void getFocus() {
		iconResize(-ICON_ANIMATION_DIFFERENCE_SIZE);
	}

	private void lostFocus() {
		iconResize(ICON_ANIMATION_DIFFERENCE_SIZE);
	}

	private void iconResize(int sizeDifference) {

		// Edits the icon's current layout params in place and sets them back to request a new
		// layout. A press shrinks the icon by 10 and a release grows it by 10, so its size returns
		// to the original only when each DOWN here is followed by an UP.
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mItemIcon.getLayoutParams();
		layout.height += sizeDifference;
		layout.width += sizeDifference;
		mItemIcon.setLayoutParams(layout);
	}

	/**
	 * Pairs a tile with the action it received.
	 */
	public static class CarouselItemEvent {
		//Members
		private CarouselItem mItem;
		private CarouselItemAction mAction;
		public CarouselItemEvent(CarouselItem item, CarouselItemAction action){

			mItem = item;
			mAction = action;
		}
		/**
		 * Returns the action happened to the carousel item
		 */
		public CarouselItemAction getAction(){

			return mAction;
		}
		/**
		 * Returns the carousel item being touched
		 */
		public CarouselItem getItem(){

			return mItem;
		}
	}
}
