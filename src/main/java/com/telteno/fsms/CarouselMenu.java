/*
 * Lays out fixed-size square items in one horizontal row at absolute x offsets and lets a finger
 * drag shift them. Items added through addCarouselItem are kept by tag in a table and linked into
 * a left/right ring, with the last one pointing back to the first child. A drag or a centring call
 * moves one item directly, then drawLeftRightItem walks the ring from it to re-space the rest at a
 * fixed gap. onMeasure and onLayout then read each child's x from its layout params.
 */
package com.telteno.fsms;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.browser.R;

import java.security.InvalidParameterException;
import java.util.Enumeration;
import java.util.Hashtable;

public class CarouselMenu extends ViewGroup implements View.OnTouchListener {
    /**
     * Side of each square item: the menu height resource minus the top and bottom padding.
     */
    private int mItemSize;
    private int mGapSize;
    /**
     * Raw screen x of the last touch event, so each move scrolls by the change since the previous
     * event, not since the press.
     */
    private int mPreviousX;
    
    /**
     * Items by tag; addCarouselItem keeps tags unique, and scrollCarouselMenu and
     * drawLeftRightItem iterate or count this table rather than the child views.
     */
    private Hashtable<Integer, CarouselItem> mChildItems;
    
    /**
     * Limits for an item's x; only an item's left edge is ever compared with them.
     */
    private int mLeftWall;
    private int mRightWall;
    /**
     * x that puts an item's centre at the middle; with width 320 and item size 40 it is 160 - 20 =
     * 140. Integer division drops the half pixel for odd sizes.
     */
    private int mCenterItemX;
    
    private static final int PADDING_SIZE = 4;
    
    public CarouselMenu(Context context, int carouselWidth) {
        super(context);
        Resources resources = getResources();

        mGapSize = resources.getDimensionPixelSize(R.dimen.CAROUSEL_ITEM_GAPSIZE);
        mItemSize = resources.getDimensionPixelSize(R.dimen.CAROUSEL_MENU_HEIGHT) - (PADDING_SIZE * 2);
        
        mLeftWall = 0;
        mRightWall = carouselWidth;

        mCenterItemX = ((mRightWall - mLeftWall) / 2) - (mItemSize / 2);
        
        // Vertical padding equals the amount taken off the item size, so an item fills the menu
        // height between the paddings.
        setPadding(0, PADDING_SIZE, 0, PADDING_SIZE);
        
        setOnTouchListener(this);
    }
    
    /**
     * Moves the tagged item to mCenterItemX and re-spaces the others around it; an unknown tag
     * does nothing.
     */
    public void centralizeCarouselItem(int itemTag) {
        CarouselItem centralizeCarouselItem = getItemWithTag(itemTag);
        if (centralizeCarouselItem != null) {
            LayoutParams centralizeCarouselItemLayout = 
                    (LayoutParams) centralizeCarouselItem.getLayoutParams();
            centralizeCarouselItemLayout.x = mCenterItemX;
            // Writing the params back is what requests a new layout; changing x alone would not
            // redraw.
            centralizeCarouselItem.setLayoutParams(centralizeCarouselItemLayout);
            
            drawLeftRightItem(centralizeCarouselItem);           
        }
    }
    
    public int getItemSize() {
        return mItemSize;
    }

    public CarouselItem getItemWithTag(int tag) {
        return (getChildItems().containsKey(tag)) ? getChildItems().get(tag) : null;
    }
    
    /**
     * Creates the item and inserts it after lastItem; pass null for the first item.
     */
    public CarouselItem addCarouselItem(int resourceImageId, String itemLabel, int itemTag, 
            CarouselItem lastItem) {
        CarouselItem newItem = new CarouselItem(getContext(), this, resourceImageId, itemLabel, itemTag);
        addCarouselItem(newItem, lastItem);
        return newItem;
    }
    
    public void addCarouselItem(CarouselItem newItem, CarouselItem lastItem) {
        // A repeated tag is rejected before anything is linked or added, so the ring and the table
        // stay unchanged.
        if (getChildItems().containsKey(newItem.getItemTag())) {
            throw new InvalidParameterException(getResources().getString(R.string.INTERNAL_ERROR_MESSAGE));
        }
        
        int xPosition;
        if (lastItem == null) {
            // First item sits half a gap from the left edge, so with a gap of 10 it starts at x 5.
            xPosition = mGapSize / 2;
        } else {
            lastItem.setRightItem(newItem);
            newItem.setLeftItem(lastItem);
            
            LayoutParams lastChildLayoutParams = (LayoutParams) lastItem.getLayoutParams();
            // Next slot right of lastItem: with lastItem at x 5, width 40 and gap 10, the new item
            // goes to 5 + 40 + 10 = 55.
            xPosition = lastChildLayoutParams.x + lastChildLayoutParams.width + mGapSize;
            
            // Closes the ring: the new item's right neighbour is the first child added, and the
            // cast assumes that child is a CarouselItem.
            CarouselItem firstChild = (CarouselItem) getChildAt(0);
            newItem.setRightItem(firstChild);
            firstChild.setLeftItem(newItem);
        }
        LayoutParams newItemLayoutParams = new LayoutParams(mItemSize, mItemSize, xPosition);
        addView(newItem, newItemLayoutParams);
        
        // Registered only after addView returns, so the table holds just the items that became
        // children.
        getChildItems().put(newItem.getItemTag(), newItem);
    }
    
    /**
     * Moves by distance the first item, in the table's enumeration order, whose shifted x stays
     * within the walls (both inclusive), then re-spaces the others from it; if no item qualifies,
     * nothing moves. Hashtable enumeration does not follow insertion order.
     */
    public void scrollCarouselMenu(int distance) {
        Enumeration<CarouselItem> carouselItemList = getChildItems().elements();
        
        while(carouselItemList.hasMoreElements()) {
            CarouselItem currentItem = carouselItemList.nextElement();
            LayoutParams currentItemLayout = (LayoutParams) currentItem.getLayoutParams();

            if ((currentItemLayout.x + distance >= mLeftWall)
                    && (currentItemLayout.x + distance <= mRightWall)) {
                currentItemLayout.x += distance;
                currentItem.setLayoutParams(currentItemLayout);
                
                drawLeftRightItem(currentItem);
                break;
            }            
        }
    }
 
    /**
     * Returns true for every action, which consumes the gesture so ACTION_MOVE events keep
     * arriving after ACTION_DOWN.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPreviousX = (int)event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX();
                // Positive when the finger moves right, so the items shift right.
                int scrollDistanceDifferences = currentX - mPreviousX;
                mPreviousX = currentX;
                scrollCarouselMenu(scrollDistanceDifferences);  
                break;
            case MotionEvent.ACTION_CANCEL:
            // Up and cancel need no work, because the next press resets mPreviousX.
            case MotionEvent.ACTION_UP:
        }
        
        return true;
    }
    
    @Override
    public void removeAllViews() {
        // Clears the tag table first so tags can be reused; otherwise adding an item with an old
        // tag would throw.
        getChildItems().clear();
        super.removeAllViews();
    }
    
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
    
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childRight = lp.x + child.getMeasuredWidth();
                int childBottom = child.getMeasuredHeight();
                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()),
                widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }
    
    @Override 
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams layoutParam = (LayoutParams) child.getLayoutParams();

                int childLeft = getPaddingLeft() + layoutParam.x;
                int childTop = getPaddingTop();

                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }
    
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default params give x 0, so a child added without params still casts to this
        // LayoutParams.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
    }
    
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParam) {
        // This check and the converters around it make every child carry this LayoutParams, which
        // the casts in measuring, layout and placement rely on.
        return layoutParam instanceof LayoutParams;
    }
    
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParam) {
        return new LayoutParams(layoutParam);
    }

    /**
     * Places every other item relative to currentItem, which itself never moves. It first walks
     * left, putting each item one gap left of its right neighbour, then walks right from
     * currentItem for the remaining count.
     */
    private void drawLeftRightItem(CarouselItem currentItem) {
        boolean isDisplayed = false;
        CarouselItem rightItem = currentItem;
        CarouselItem leftItem = currentItem.getLeftItem();
        // A single item has no neighbours to place.
        if (leftItem == null) {
            return;
        }
              
        int childNumber = getChildItems().size();

        // Each other item is placed once at most, so the loop never wraps back to currentItem.
        int j;
        // The left walk stops one step after the first placed item whose x is outside the open
        // range between the walls, and that extra item is still placed before the break.
        for (j = 0; j < childNumber - 1; j++) {
            LayoutParams rightItemLayout = (LayoutParams) rightItem.getLayoutParams();
            LayoutParams leftItemLayout = (LayoutParams) leftItem.getLayoutParams();
            
            leftItemLayout.x = rightItemLayout.x - leftItemLayout.width - mGapSize;
            leftItem.setLayoutParams(leftItemLayout);                  
            
            if (isDisplayed) {
                break;
            }

            // True once the item just placed lies at or beyond a wall; with walls 0 and 320, both
            // x -35 and x 0 set it.
            isDisplayed = (leftItemLayout.x > mLeftWall) && (leftItemLayout.x < mRightWall)
                    ? false : true;
            
            rightItem = leftItem;
            leftItem = leftItem.getLeftItem();
        }
        
        leftItem = currentItem;
        rightItem = currentItem.getRightItem();

        // Uses j from the left walk. If that walk ran to the end (j = count - 1), this loop runs
        // zero times. If it broke at j, this loop's last step lands on the item placed in the
        // breaking step, so that item ends up to the right of currentItem.
        for (int k = 0; k < childNumber - (j + 1); k++) {
            LayoutParams rightItemLayout = (LayoutParams) rightItem.getLayoutParams();
            LayoutParams leftItemLayout = (LayoutParams) leftItem.getLayoutParams();

            rightItemLayout.x = leftItemLayout.x + leftItemLayout.width + mGapSize;
            rightItem.setLayoutParams(rightItemLayout);
            
            leftItem = rightItem;
            rightItem = rightItem.getRightItem();
        }
    }
    
    /**
     * Created on first use, so every caller gets the same table.
     */
    private Hashtable<Integer, CarouselItem> getChildItems() {
        if (mChildItems == null) {
            mChildItems = new Hashtable<Integer, CarouselItem>();
        }
        return mChildItems;
    }    
    
    /**
     * Absolute x with y fixed at 0; extending AbsoluteLayout.LayoutParams lets callers outside
     * this class cast to that public type and read x.
     */
    private static class LayoutParams extends android.widget.AbsoluteLayout.LayoutParams {
        public LayoutParams(final int width, final int height, final int x) {
            super(width, height, x, 0);
        }

        public LayoutParams(final Context context, final AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public LayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
