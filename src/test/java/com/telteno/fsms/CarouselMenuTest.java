/*
 * Exercises CarouselMenu: the item size taken from resources, adding and finding items by tag, and
 * where centralizeCarouselItem puts the chosen item. Expected positions are recomputed here with
 * the same formula the menu uses.
 */
package com.telteno.fsms;

import android.content.res.Resources;
import android.test.AndroidTestCase;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.telteno.browser.R;

public class CarouselMenuTest extends AndroidTestCase {
    private CarouselMenu carouselMenu ;
    private Resources resources;
    private int mItemSize;
    private int mGapSize;
    private int mCenterItemX;
    private int mPreviousX;
    private final int PADDING_SIZE = 4;
    private float mLabelTextSize;
    private final int topBottomPaddingSize = 4;
    private final int SETTINGS_ITEM_TAG = 0;
    private final int ACTIVATION_ITEM_TAG = 1;
    private final int DUMMY_ITEM_TAG = 3;
    
    @Override
    protected void setUp() throws Exception {        
        carouselMenu = new CarouselMenu(getContext(), 320);
        resources = getContext().getResources();
        
        // Mirrors the constructor: menu height minus 4 at top and bottom, and centre x as half of
        // 320 minus half the item size, so an item size of 40 gives 140.
        int itemSize = resources.getDimensionPixelSize(R.dimen.CAROUSEL_MENU_HEIGHT) - (topBottomPaddingSize * 2);
        mCenterItemX = (int)((320) / 2) - (itemSize / 2);
        
        super.setUp();
    }
    
    public void testGetItemSize() {
        int itemSize = resources.getDimensionPixelSize(R.dimen.CAROUSEL_MENU_HEIGHT) - (PADDING_SIZE * 2);
        assertTrue(carouselMenu.getItemSize() == itemSize);
    }
    
    /**
     * Tags 0 and 1 are passed as literals; they match SETTINGS_ITEM_TAG and ACTIVATION_ITEM_TAG
     * checked below.
     */
    public void testAddCarouselItem() {
        CarouselItem carouselItem = carouselMenu.addCarouselItem(R.drawable.fsms_settings,
                resources.getString(R.string.CAROUSEL_SETTINGS_LABEL), 0, null);
        assertTrue(carouselMenu.getItemWithTag(SETTINGS_ITEM_TAG).equals(carouselItem));
        
        carouselItem = carouselMenu.addCarouselItem(R.drawable.fsms_activate,
                resources.getString(R.string.CAROUSEL_ACTIVATION_LABEL), 1, carouselItem);
        assertTrue(carouselMenu.getItemWithTag(ACTIVATION_ITEM_TAG).equals(carouselItem));
    }
    
    public void testGetItemWithTag() {
        CarouselItem carouselItem = carouselMenu.addCarouselItem(R.drawable.fsms_settings,
                resources.getString(R.string.CAROUSEL_SETTINGS_LABEL), 0, null);
        carouselItem = carouselMenu.addCarouselItem(R.drawable.fsms_activate,
                resources.getString(R.string.CAROUSEL_ACTIVATION_LABEL), 1, carouselItem);
        
        assertTrue(carouselMenu.getItemWithTag(SETTINGS_ITEM_TAG).getLabel().equals(
                resources.getString(R.string.CAROUSEL_SETTINGS_LABEL)));
        assertTrue(carouselMenu.getItemWithTag(ACTIVATION_ITEM_TAG).getLabel().equals(
                resources.getString(R.string.CAROUSEL_ACTIVATION_LABEL)));
    }
    
    public void testCentralizeSingleItem() {
        carouselMenu.addCarouselItem(R.drawable.fsms_activate,
                resources.getString(R.string.CAROUSEL_ACTIVATION_LABEL), ACTIVATION_ITEM_TAG, null);
        // With one item nothing is linked, so only the centred item moves.
        carouselMenu.centralizeCarouselItem(ACTIVATION_ITEM_TAG);
        assertEquals(mCenterItemX, ((AbsoluteLayout.LayoutParams) carouselMenu.
                getItemWithTag(ACTIVATION_ITEM_TAG).getLayoutParams()).x);
    }

    public void testCentralizeWhenAllItemsFit() {
        // wide enough for every item, and no item tagged 0
        carouselMenu = new CarouselMenu(getContext(), 3200);
        CarouselItem carouselItem = carouselMenu.addCarouselItem(R.drawable.fsms_activate,
                resources.getString(R.string.CAROUSEL_ACTIVATION_LABEL), ACTIVATION_ITEM_TAG, null);
        carouselItem = carouselMenu.addCarouselItem(R.drawable.fsms_settings,
                resources.getString(R.string.CAROUSEL_SETTINGS_LABEL), 2, carouselItem);
        carouselMenu.addCarouselItem(R.drawable.fsms_activate,
                resources.getString(R.string.CAROUSEL_ACTIVATION_LABEL), DUMMY_ITEM_TAG, carouselItem);
        // Centres the ring's first item: its left walk places the third item, then the second, all
        // inside the 3200 width, so that walk runs its full count and the right walk runs zero
        // times.
        carouselMenu.centralizeCarouselItem(ACTIVATION_ITEM_TAG);
        // Expected x is 3200 / 2 minus half the item size, the same formula as mCenterItemX.
        assertEquals(1600 - carouselMenu.getItemSize() / 2, ((AbsoluteLayout.LayoutParams) carouselMenu.
                getItemWithTag(ACTIVATION_ITEM_TAG).getLayoutParams()).x);
    }
    
    public void testCentralizeCarouselItem() {
        CarouselItem carouselItem = carouselMenu.addCarouselItem(R.drawable.fsms_settings,
                resources.getString(R.string.CAROUSEL_SETTINGS_LABEL), 0, null);
        carouselItem = carouselMenu.addCarouselItem(R.drawable.fsms_activate,
                resources.getString(R.string.CAROUSEL_ACTIVATION_LABEL), 1, carouselItem);
        
        carouselMenu.addCarouselItem(R.drawable.fsms_activate,
                resources.getString(R.string.CAROUSEL_ACTIVATION_LABEL), DUMMY_ITEM_TAG, carouselItem);
        
        // The centred item's x is set directly and never changed by the neighbour placement, so
        // the assertion holds wherever the other two items land.
        carouselMenu.centralizeCarouselItem(SETTINGS_ITEM_TAG);

        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) carouselMenu.
                getItemWithTag(SETTINGS_ITEM_TAG).getLayoutParams();
        // Logs both values so a failure shows the actual and the expected x.
        Log.d("params.x", String.valueOf(params.x));
        Log.d("mCenterItemX", String.valueOf(mCenterItemX));
        assertTrue(params.x == mCenterItemX);        
    }

}
