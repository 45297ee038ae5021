/*
 * List adapter that shows one row per label from a string-array resource, each with the icon at
 * the same index of a typed-array resource. The constructor loads both arrays once. getView
 * inflates a row or reuses one, binds icon and label through a lazily filled ViewHolder, then dims
 * or enables the row according to mDisabledItemList. disableItem and enableItem edit that list,
 * and isEnabled and areAllItemsEnabled report from it, so a row's look and its enabled state come
 * from the same list.
 */
package com.telteno.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.browser.R;

import java.util.ArrayList;

/**
 * Simple adapter class to show a icon and a description in a listview
 * The icons as well as the actual text are retrieved from the resources
 * The Resource Ids must be given as parameters to the constructor
 */
public class IconTextListAdapter extends CustomListAdapter
 {
  private final Context  mContext;

  private int[]  mIconList;

  private String[]  mLabelList;

  /**
   * Positions currently disabled. disableItem keeps this list free of duplicates, so a single
   * remove in enableItem clears a position.
   */
  private ArrayList<Integer>  mDisabledItemList;

  /**
   * Icon alpha on the 0–255 scale of ImageView.setAlpha(int): about half opacity for disabled rows
   * and fully opaque (255) otherwise.
   */
  private static final int  ITEM_DISABLE_ALPHA = 122;

  private static final int  ITEM_ENABLED_ALPHA = 255;

  /**
   * Caches the label and icon views of one row, looking each up with findViewById only on first
   * use. It is stored as the row's tag, so recycled rows skip the lookups.
   */
  private class ViewHolder
   {
    private View  mBaseView;
    private TextView  mLabelTextView;
    private ImageView  mIconImageView;

    public ViewHolder(final View baseView)
     {
      mBaseView = baseView;
     }

    public TextView getLabelTextView()
     {
      if(mLabelTextView==null)
       mLabelTextView = (TextView)mBaseView.findViewById(R.id.LIST_ITEM_LABEL);

      return mLabelTextView;
     }

    public ImageView getIconImageView()
     {
      if(mIconImageView==null)
       mIconImageView = (ImageView)mBaseView.findViewById(R.id.LIST_ITEM_ICON);

      return mIconImageView;
     }
   }

  /** Constructor. */
  public IconTextListAdapter(final Context context,
                             final int iconArrayId,
                             final int labelArrayId)
   {
    mContext = context;
    
    mDisabledItemList = new ArrayList<Integer>();

    //get label array from resources
    mLabelList = context.getResources().getStringArray(labelArrayId);

    //get icon array from resources
    TypedArray  iconArray = context.getResources().obtainTypedArray(iconArrayId);
    // Entries that are not resource references become 0, the default passed to getResourceId.
    int[]       iconIds   = new int[iconArray.length()];

    //go through icon array
    for(int k=0;k<iconIds.length;++k)
     iconIds[k] = iconArray.getResourceId(k,0);

    //icon array is no longer necessary
    iconArray.recycle();

    //set image array as icon list
    mIconList = iconIds;
   }

  @Override
  public int getCount()
   {
    // The row count follows the labels only; bindView guards against an icon array of a different
    // length.
    return mLabelList!=null? mLabelList.length : 0;
   }

  @Override
  public View getView(final int position,
                      final View convertView,
                      final ViewGroup parent)
   {
    View  rowView         = convertView;
    ViewHolder  viewHolder;

    if(rowView==null)
     {
      LayoutInflater  inflater = (LayoutInflater)mContext.
                                 getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      rowView = inflater.inflate(R.layout.fsms_list_item_text_icon,null);

      viewHolder = new ViewHolder(rowView);

      rowView.setTag(viewHolder);
     }
    else
     viewHolder = (ViewHolder)rowView.getTag();

    bindView(viewHolder,position);

    // Both branches set alpha and enabled state, because a recycled row may still carry the state
    // of the position it showed before.
    if(mDisabledItemList.contains(position))
     {
      viewHolder.getIconImageView().setAlpha(ITEM_DISABLE_ALPHA);
      viewHolder.getLabelTextView().setEnabled(false);
     }
    else
     {
      viewHolder.getIconImageView().setAlpha(ITEM_ENABLED_ALPHA);
      viewHolder.getLabelTextView().setEnabled(true);
     }

    return rowView;
   }

  @Override
  public boolean isEmpty()
   {
    return getCount()==0;
   }

  /** Binds view. */
  private void bindView(final ViewHolder viewHolder,
                        final int position)
   {
    //check index so that correct item is loaded
    if(position<0||
       position>=mLabelList.length||
       position>=mIconList.length)
     return;

    viewHolder.getIconImageView().setImageResource(mIconList[position]);
    viewHolder.getLabelTextView().setText(mLabelList[position]);
   }

  /** Sets the given list item as disabled. */
  public void disableItem(final int position)
   {
    // Only the list changes here; rows already on screen keep their look until getView binds them
    // again.
    if(!mDisabledItemList.contains(position))
     mDisabledItemList.add(position);
   }

  /** Sets the given list item as enabled. */
  public void enableItem(final int position)
   {
    if(mDisabledItemList.contains(position))
     mDisabledItemList.remove(Integer.valueOf(position));
   }

  @Override
  public boolean areAllItemsEnabled()
   {
    return mDisabledItemList.size()==0;
   }

  @Override
  public boolean isEnabled(final int position)
   {
    return !mDisabledItemList.contains(position);
   }
 }
