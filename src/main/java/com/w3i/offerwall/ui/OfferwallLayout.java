package com.w3i.offerwall.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.w3i.offerwall.enums.SortOrder;
import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.ItemManager;
import com.w3i.offerwall.manager.OfferDownloadParams;
import com.w3i.offerwall.manager.OfferManager;
import com.w3i.offerwall.manager.SelectedCurrencyManager;
import com.w3i.offerwall.task.ProcessCompleteListener;
import com.w3i.offerwall.util.Log;

/**
 * Class extending the relative layout. This class contains the top bar,
 * bottom bar, offer list and the sorting spinners at the top along
 * with their respective listeners.
 */
public class OfferwallLayout extends RelativeLayout {
	
	/** the ID of the top bar part of the relative layout */
	public static final int ID_TOPBAR = 10;
	
	/** the ID of the offer list part of the relative layout */
	public static final int ID_OFFER_LIST = 11;
	
	/** the ID of the bottom bar part of the relative layout */
	public static final int ID_BOTTOM_BAR = 12;
	
	/** The ID of the sorting bar that appears at the top of the offer list. */
	public static final int ID_SORTING_BAR = 13;
	
	/** the top bar of the offerwall */
	private OfferwallTopBar topBar = null;
	
	/** the offer list that holds all the available offers */
	private OfferwallOfferList offerList = null;
	
	/** the bottom bar of the offerwall */
	private OfferwallBottomBar bottomBar = null;
	
	/** Contains the spinners for currency and sorting order. */
	private SortingBar sortingBar = null;
	
	/** the progress dialog shown while the offers are being downloaded. */
	private ProgressDialog progress = null;
	
	/** the parameters for determining the height of the top bar according to screen ratio */
	private ScreenDependendSize topbarHeight = new ScreenDependendSize(40,40,40,40);
	
	/** the parameters for determining the height of the bottom bar according to screen ratio */
	private ScreenDependendSize bottomBarHeight = new ScreenDependendSize(25,35,40,40);
	
	/** the parameters for determining the height of the top sorting bar according to screen ratio */
	private ScreenDependendSize sortingBarHeight = new ScreenDependendSize(50,50,50,60);

	/**
	 * The listener defining behavior when sorting order or currency changes
	 */
	private SortByListener sortByListener = new SortByListener() {
		
		@Override
		public void onSortSelectionChange(int idx) {
			// A new sort order starts from an empty list: both the visible rows and the stored
			// offers are dropped before downloading, so offers in the old order never mix with the
			// new ones.
			offerList.clear();
			OfferManager.getInstance().clear();
			getQualifiedOffers();			
		}
		
		@Override
		public void onCurrencyChange(int idx) {
			// A currency change does not download anything. It only stores the new index and
			// rebuilds the rows from the offers already held.
			SelectedCurrencyManager.getInstance().setSelectedCurrencyIndex(idx);
			refresh();
		}
	};
	
	
	/**
	 * This constructor creates the different elements in the order that
	 * they will appear in the offerwall, their layout, and their properties.
	 * @param context
	 * @param screenSize
	 */
	public OfferwallLayout(Context context, DeviceScreenSize screenSize)
	{
		super(context);
		Log.d("OfferwallLayout: screen size = " + screenSize.getDiagonalInches());
		
		// This must run before setViewLayout(), which reads the .size values that init() fills in
		// for the three bar heights.
		init(screenSize);
		createViews(context, screenSize);
		
		setViewLayout();
		setViewProperties();
	}
	
	
	/** Creates the various views and adds them to the relative layout */
	private void createViews(Context context, DeviceScreenSize screenSize)
	{
		topBar = new OfferwallTopBar(context, screenSize);
		offerList = new OfferwallOfferList(context, screenSize);
		bottomBar = new OfferwallBottomBar(context, screenSize);
		sortingBar = new SortingBar(context, sortByListener);
		
		// IDs must be set before setViewLayout(). Its BELOW and ABOVE rules refer to these IDs to
		// place the sorting bar and the offer list.
		topBar.setId(ID_TOPBAR);
		offerList.setId(ID_OFFER_LIST);
		bottomBar.setId(ID_BOTTOM_BAR);
		sortingBar.setId(ID_SORTING_BAR);
		this.addView(topBar);
		this.addView(sortingBar);
		this.addView(offerList);
		this.addView(bottomBar);
	}
	
	/**
	 * Contact the API and request the sorted list of qualified offers to display in the offerwall.
	 */
	private void getQualifiedOffers()
	{
		// The request is built from whatever sort order the sorting bar currently shows.
		OfferDownloadParams params = OfferManager.getInstance().getDownloadParams(sortingBar.getSelectedSortOrder());
		
		progress = DialogManager.getInstance().showProgressDialog(getContext());
		progress.show();
		
		AsyncTaskManager.getInstance().getQualifiedOffers(getContext(),
				params, new ProcessCompleteListener() {
					
					// The dialog is set to null after dismissing it, so release() does not dismiss
					// it a second time.
					public void onSuccess() {
						if (progress != null) {
			                progress.dismiss();
			                progress = null;
			            }
						
						// This rebuilds the whole list from the offer manager, so offers from
						// earlier pages are shown again along with the new page.
						refresh();
						// Refresh the currencies available dropdown because they will have changed.
						if(sortingBar != null) {
							sortingBar.notifyCurrenciesChanged();
						}
					}
					
					// On failure the list keeps the rows it already had. Only the dialog is
					// removed.
					public void onFailure() {
						if (progress != null) {
			                progress.dismiss();
			                progress = null;
			            }
					}
				});
	}
	
	
	/** Initialize the different sections of the offerwall according to the detected size of the device screen. */
	private void init(DeviceScreenSize deviceScreenSize)
	{
		ScreenDependendSize.setScreensizes(deviceScreenSize, topbarHeight,bottomBarHeight,sortingBarHeight);
	}
	

	/** Clear and re-add the offers to the offer list view */
	private void refresh() 
	{
		// offerList is null after release(), so a late callback does nothing.
		if (offerList != null)
		{
			offerList.clear();
			addOffers();
		}
	}
	
	
	/** Sets the layout of the offerwall pieces (top bar, offer list, bottom bar) */
	private void setViewLayout()
	{
		//-------------------------------------------------------------
		// the top bar will be at the top-most part of the screen
		//-------------------------------------------------------------
		LayoutParams topBarLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, topbarHeight.size);
		topBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar.setLayoutParams(topBarLayoutParams);
		
		//-------------------------------------------------------------
		// the offer list will be between the sorting bar and the bottom bar
		//-------------------------------------------------------------
		LayoutParams offerListLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// The list fills the parent but is limited to the space between the sorting bar and the
		// bottom bar. The order of the bars is top bar, sorting bar, list, bottom bar.
		offerListLayoutParams.addRule(RelativeLayout.BELOW, ID_SORTING_BAR);
		offerListLayoutParams.addRule(RelativeLayout.ABOVE, ID_BOTTOM_BAR);
		offerList.setLayoutParams(offerListLayoutParams);
		
		//--------------------------------------------------------------
		// the bottom bar will be at the bottom-most part of the screen
		//--------------------------------------------------------------
		LayoutParams bottomBarLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,bottomBarHeight.size);
		bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar.setLayoutParams(bottomBarLayoutParams);

		LayoutParams sortingBarLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, sortingBarHeight.size);		
		sortingBarLayoutParams.addRule(RelativeLayout.BELOW, ID_TOPBAR);
		sortingBar.setLayoutParams(sortingBarLayoutParams);
	}

	
	/** Sets the base properties (style) of the different offerwall sections (top bar, offer list, bottom bar) */
	private void setViewProperties()
	{
		setBackgroundColor(Color.WHITE);
	}
	
		
	/** Add all of the offers in the offer manager to the offer list. */
	public void addOffers() 
	{
		// Keeps the currency spinner in step with the index stored in SelectedCurrencyManager.
		sortingBar.setSelectedCurrencyIndex(SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex());
		
		ItemManager man = OfferManager.getInstance();
		
		if (man.size() > 0) {
			// Only the first row is flagged, so only that row hides its separator line.
			boolean isFirst = true;
			
			for (int i = 0; i < man.size(); i++) {
				offerList.addRow(i, isFirst);
				isFirst = false;
			}
			
			// Load more is added only when the manager reports more offers. Its click fetches the
			// next page without clearing, and on success the list is rebuilt with all offers.
			if (man.hasMore()) {
				offerList.addLoadMore(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getQualifiedOffers();						
					}
				});				
			}
			
		}
	}
	
	
	/** Download offers from the API server and sort according to currently selected sorting method. */
	public void downloadOffers()
	{
		// Unlike the load-more path, this starts over from an empty manager and an empty list.
		OfferManager.getInstance().clear();
		offerList.clear();
		
		getQualifiedOffers();
	}
	
	
	/** Gets the type of offer sorting currently required by the user as defined through the drop down spinners. */
	public SortOrder getSortingOrder()
	{
		// Returns null once release() has cleared the sorting bar.
		if(sortingBar != null) {
			return sortingBar.getSelectedSortOrder();
		}
		
		return null;
	}
	
	
	/** Release the memory used by the offerwall layout. */
	public void release()
	{
		// Every field is nulled after this, so later calls that use topBar, offerList or
		// sortingBar must not be made.
		if (topBar != null)
		{
			topBar.release();
			topBar = null;
		}
		
		if (offerList != null)
		{
			offerList.release();
			offerList = null;
		}
		
		if (sortingBar != null) {
			sortingBar.release();
			sortingBar = null;
		}
		
		if (bottomBar != null)
		{
			bottomBar.release();
			bottomBar = null;
		}
		
		if (progress != null)
		{
			progress.dismiss();
			progress = null;
		}
		
		this.removeAllViews();
	}
	
	
	/** Method passing the close button event listener to the top bar view object. */
	public void setCloseListener(OnClickListener closeListener)
	{
		// topBar must still exist, so this must be called before release().
		topBar.setCloseListener(closeListener);
	}
	
	
	/** Method passing the rewards button event listener to the top bar view object. */
	public void setRewardsListener(View.OnClickListener rewardsListener)
	{
		topBar.setRewardsListener(rewardsListener);
	}
	
	
	/** Method passing the history button event listener to the top bar view object. */
	public void setHistoryListener(View.OnClickListener historyListener)
	{
		topBar.setHistoryListener(historyListener);
	}
	
	public void setHistorySelected() {
		topBar.setHistorySelected();
	}
	
	public void setRewardsSelected() {
		topBar.setRewardsSelected();
	}
}
