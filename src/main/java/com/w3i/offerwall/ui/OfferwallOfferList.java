/*
 * Builds a scrolling, vertical list of offer rows, each showing the OfferManager offer at its
 * position, with an optional load-more entry appended after the rows. Rows and the load-more entry
 * share one separator image loaded in init. A row's click handler reads the position back from the
 * view's tag and either opens the offer description activity or saves the click. addRow only
 * appends, so callers run clear before re-adding rows in position order. release also detaches the
 * inner layout from the scroll view.
 */
package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.OfferManager;

/**
 * The list of available offers that are displayed to the user.
 */
public class OfferwallOfferList extends ScrollView {
	/**
	 * These IDs are reused in every OfferRow and LoadMore; they only need to be unique inside one
	 * such RelativeLayout, where the BELOW rules resolve them.
	 */
	public static int ID_SEPARATOR = 10000;
	public static int ID_ROW = 10001;
	
	private Drawable separator = null;
	private LinearLayout layout = null;
	private DeviceScreenSize screenSize = null;
	private LoadMore loadMore = null;	
	private int COLOR_LAYOUT = Color.WHITE;
	
	
	/**
	 * setScreensizes in init fills each size field from the device screen; rows and the load-more
	 * button read .size only after that.
	 */
	private ScreenDependendSize rowHeight = new ScreenDependendSize(60,80,80,80);	
	private ScreenDependendSize loadMoreHeight = new ScreenDependendSize(30, 35, 40, 45);
	private ScreenDependendSize loadMoreWidth = new ScreenDependendSize(100, 110, 125, 140);
	
	public OfferwallOfferList(Context context, DeviceScreenSize screenSize) {
		super(context);
		
		this.screenSize = screenSize;
		init(context, screenSize); 				
	}
	
	private void init(Context context, DeviceScreenSize screenSize)
	{
		ScreenDependendSize.setScreensizes(screenSize, rowHeight, loadMoreHeight, loadMoreWidth);
		
		// load image
		separator = (new ImageService().getDrawableImage(context, "line.png"));
		
		// A ScrollView holds a single direct child, so every row and the load-more entry go into
		// this vertical LinearLayout.
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		this.setBackgroundColor(COLOR_LAYOUT);
		this.addView(layout);
	}
	
	/**
	 * Appended after the existing rows. The reference is kept so removeLoadMore can find and
	 * detach this entry later.
	 */
	public void addLoadMore(OnClickListener onClick) {
		
		loadMore = new LoadMore(this.getContext());		
		FrameLayout.LayoutParams rowLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		rowLp.setMargins(0, 0, 0, 5);// Bottom margin 5px
		loadMore.setLayoutParams(rowLp);
		
		loadMore.setOnClickListener(onClick);
		
		layout.addView(loadMore);
	}
	
	
	public void addRow(int position, boolean first) {
		
		// The offer is looked up now for display, and again by position when the row is clicked.
		OfferBasic offer = OfferManager.getInstance().get(position);
		final OfferRow row = new OfferRow(getContext());
		
		FrameLayout.LayoutParams rowLp;
		// the first row has no separator above it
		if (first)
		{
			row.sep.setVisibility(GONE);
			// With the separator GONE it takes no space, so the first row is 3 shorter, matching
			// the separator's 3px bottom margin: a rowHeight.size of 80 gives 77.
			rowLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight.size - 3);
		}
		else
			rowLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight.size);
		row.setLayoutParams(rowLp);
		layout.addView(row);
		
		row.setData(offer);
		// The tag carries the position so the click handler can fetch the offer from the manager.
		row.setTag(position);
		row.setClickable(true);
		
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				int idx = (Integer) v.getTag();
				// An offer with a non-null, non-empty full conversion action message goes to the
				// description activity, handed over through setSelectedOffer. Any other offer has
				// its click saved directly through AsyncTaskManager.
				OfferBasic offer = OfferManager.getInstance().get(idx);
				
				 // if there is more than just a success message (conversion action)
				if (offer.getFullConversionActionMessage() != null && 
					offer.getFullConversionActionMessage().length() > 0) {
					
					OfferManager.getInstance().setSelectedOffer(offer);
					new ActivityManager().startOfferDescriptionActivity(OfferwallOfferList.this.getContext());
				} else {
					AsyncTaskManager.getInstance().saveOfferClick(offer);
				}				
			}
		});	
	}

	/**
	 * Unhooks listeners and releases each row and the load-more entry before removing them. The
	 * inner layout stays attached, so new rows can be added afterwards. loadMore is nulled, so a
	 * later removeLoadMore does nothing.
	 */
	public void clear() {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			
			if (v instanceof OfferRow) {
				OfferRow or = (OfferRow) v;
				or.setOnClickListener(null);
				or.release();
			} else if (v instanceof LoadMore) {
				LoadMore lm = (LoadMore) v;				
				lm.setOnClickListener(null);
				lm.release();
				loadMore = null;
			}
		}
		layout.removeAllViews();
	}

	/**
	 * Removes all references to elements of the list's component. 
	 * It should be called when the offerwall is closed.
	 */
	public void release() {
		this.separator = null;
		
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			
			if (v instanceof OfferRow) {
				OfferRow or = (OfferRow) v;
				or.setOnClickListener(null);
				or.release();
			} else if (v instanceof LoadMore) {
				LoadMore lm = (LoadMore) v;				
				lm.setOnClickListener(null);
				lm.release();
				loadMore = null;
			}
		}
		layout.removeAllViews();
		// Unlike clear, this detaches the inner layout from the ScrollView as well.
		this.removeView(layout);
	}

	/**
	 * Does nothing when no load-more entry is present.
	 */
	public void removeLoadMore() {
		if (loadMore != null) {
			loadMore.release();
			loadMore.setOnClickListener(null);
			layout.removeView(loadMore);
			loadMore = null;
		}
	}
	
	//-----------------------------------------------------------------
	// Inner Classes
	//-----------------------------------------------------------------
	
	private class OfferRow extends RelativeLayout {
		
		
		private OfferwallRow row = null;
		private ImageView sep = null;
		
		public OfferRow(Context context) {
			super(context);
			
			createControls(context);
			setViews();
		}
		
		private void createControls(Context context)
		{			
			// Each row builds its visible content from the list's screen size.
			row = new OfferwallRow(this.getContext(), OfferwallOfferList.this.screenSize);
			sep = new ImageView(context);
			
			row.setId(ID_ROW);
			sep.setId(ID_SEPARATOR);
			
			// The separator is added first, and the row is placed BELOW it through ID_SEPARATOR.
			this.addView(sep);
			this.addView(row);
			
		}
		
		private void setViews()
		{
			LayoutParams separatorLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			separatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// This 3px gap under the separator is what the first row's height offsets.
			separatorLayoutParams.setMargins(0, 0, 0, 3);
			sep.setLayoutParams(separatorLayoutParams);
			sep.setBackgroundDrawable(separator);
			
			LayoutParams offerRowParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			offerRowParams.addRule(RelativeLayout.BELOW,ID_SEPARATOR);
			row.setLayoutParams(offerRowParams);
		}
		
		public void release()
		{
			if(null!=sep) sep.setBackgroundDrawable(null);
			
			if (row != null)
			{
				row.release();				
			}
			
			this.removeAllViews();			
		}

		public void setData(OfferBasic offer) {
			row.setOffer(offer);			
		}
	}
	
	private class LoadMore extends RelativeLayout {		
		
		private ImageView button = null;
		private ImageView sep = null;
		
		public LoadMore(Context context) {
			super(context);
			
			createControls(context);
			setViews();
		}
		
		private void createControls(Context context)
		{			
			button = new ImageView(context);
			sep = new ImageView(context);	 		
			
			button.setId(ID_ROW);
			sep.setId(ID_SEPARATOR);
			
			this.addView(sep);
			this.addView(button);
			
		}
		
		private void setViews()
		{
			LayoutParams separatorLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			separatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			separatorLayoutParams.setMargins(0, 0, 0, 3);
			sep.setLayoutParams(separatorLayoutParams);
			sep.setBackgroundDrawable(separator);
			
			// The button has a fixed, screen-dependent size and is centred horizontally under the
			// separator.
			LayoutParams buttonParams = new LayoutParams(loadMoreWidth.size, loadMoreHeight.size);
			buttonParams.addRule(RelativeLayout.BELOW,ID_SEPARATOR);
			buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			button.setLayoutParams(buttonParams);
			button.setImageDrawable(new ImageService().getDrawableImage(this.getContext(), "load_more_btn.png"));
		}
		
		/**
		 * Clears the drawables and children. The click listener is unhooked by the list's clear or
		 * release.
		 */
		public void release()
		{
			if(null!=sep) sep.setBackgroundDrawable(null);
			
			if(null!=button) button.setImageDrawable(null);
			
			this.removeAllViews();
		}
	}
}
