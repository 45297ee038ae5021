/*
 * Checks CarouselItem accessors on two items built through a 320-pixel CarouselMenu: the label,
 * the neighbour links that addCarouselItem sets, the tag, the enabled state and the square size
 * taken from the menu.
 */
package com.telteno.fsms;

import android.content.res.Resources;
import android.test.AndroidTestCase;
import android.widget.AbsoluteLayout;

import com.telteno.browser.R;

public class CarouselItemTest extends AndroidTestCase {
    private CarouselMenu parentMenu ;
    private CarouselItem leftItem;
    private CarouselItem rightItem;
    private Resources resources;

    private final int SETTINGS_ITEM_TAG = 0;
    private final int ACTIVATION_ITEM_TAG = 1;
    
    @Override
    protected void setUp() throws Exception {        
        // Adding the second item after the first links them both ways and closes the ring, so each
        // item is the other's left and right neighbour.
        parentMenu = new CarouselMenu(getContext(), 320);
        resources = getContext().getResources();
        
        leftItem = parentMenu.addCarouselItem(R.drawable.fsms_settings,
                resources.getString(R.string.CAROUSEL_SETTINGS_LABEL),
                SETTINGS_ITEM_TAG, null);      
        rightItem = parentMenu.addCarouselItem(R.drawable.fsms_settings,
                resources.getString(R.string.CAROUSEL_ACTIVATION_LABEL),
                ACTIVATION_ITEM_TAG, leftItem);
        
        super.setUp();
    }
    
    public void testGetLabel() {
        assertTrue(leftItem.getLabel().equals(resources.getString(R.string.CAROUSEL_SETTINGS_LABEL)));
    }
    
    public void testGetSetLeftItem() {
        assertTrue(rightItem.getLeftItem().equals(leftItem));
        
        // Clears a link and then restores it, so the item ends linked as before.
        rightItem.setLeftItem(null);
        assertTrue(rightItem.getLeftItem() == null);
        rightItem.setLeftItem(leftItem);
        assertTrue(rightItem.getLeftItem().equals(leftItem));
    }
    
    public void testGetSetRightItem() {
        assertTrue(leftItem.getRightItem().equals(rightItem));
        
        leftItem.setRightItem(null);
        assertTrue(leftItem.getRightItem() == null);
        leftItem.setRightItem(rightItem);
        assertTrue(leftItem.getRightItem().equals(rightItem));        
    }
    
    public void testGetItemTag() {
        assertTrue(leftItem.getItemTag() == SETTINGS_ITEM_TAG);
        assertTrue(rightItem.getItemTag() == ACTIVATION_ITEM_TAG);
    }
    
    public void testGetSetEnabled() {
        leftItem.setEnabled(true);
        rightItem.setEnabled(false);
        
        assertTrue(leftItem.isEnabled());
        assertTrue(!rightItem.isEnabled());
    }
    
    public void testGetCarouselItemSize() {
        // The cast to AbsoluteLayout.LayoutParams works because the menu's own params class
        // extends it; width and height both equal the item size set on add.
        AbsoluteLayout.LayoutParams layoutParams = 
                (AbsoluteLayout.LayoutParams) leftItem.getLayoutParams();
        assertTrue(layoutParams.width == parentMenu.getItemSize());
        assertTrue(layoutParams.height == parentMenu.getItemSize());
    }
}
