/*
 * Lays out a vertical offer screen with a top bar, a scrollable middle section and a bottom bar.
 * The middle section stacks the offer's icon, title and short message, a separator image, an HTML
 * description and a tappable proceed image. The constructor runs init, createViews, setupLayouts
 * and setupViews in that order. init fixes the screen-dependent sizes and loads the drawables, and
 * the later steps read those values. setOffer fills the views from an OfferBasic and wires the
 * proceed tap to record a click through AsyncTaskManager. release drops the views and drawables.
 */
package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.ImageService;

/**
 * This class powers the offers description screen, its the complete layout.
 *
 */
public class OfferDescriptionLayout extends LinearLayout
{
    /**
     * Each view gets its own ID so that RelativeLayout rules such as RIGHT_OF and BELOW can refer
     * to it. The values run from 3000 to 3009 with no repeats.
     */
    private static final int ID_BOTTOMBAR = 3008;
    private static final int ID_DESCRIPTION_ICON = 3001;
    private static final int ID_DESCRIPTION_LAYOUT = 3009;
    private static final int ID_DESCRIPTION_SHORT = 3003;
    private static final int ID_DESCRIPTION_TITLE = 3002;
    private static final int ID_FULL_MESSAGE = 3004;
    private static final int ID_OFFER_DESCRIPTION = 3000;
    private static final int ID_PROCEED = 3006;
    private static final int ID_SEPARATOR = 3005;
    private static final int ID_TOPBAR = 3007;

    /**
     * Nested class used to display the Offer's title, description and icon.
     *
     */
    private class OfferDescription extends RelativeLayout
    {

        /**
         * These three views are created in createViews. setupLayouts then places them by their
         * IDs, with the icon at the left and the title and short text to its right.
         */
        private ImageView icon = null;
        private TextView title = null;
        private TextView shortDescription = null;

        /**
         * The inner class reads the outer iconSize, descriptionPadding and colour fields. It is
         * constructed inside the outer createViews, which runs after the outer init has already
         * fixed those sizes.
         */
        public OfferDescription(Context context)
        {
            super(context);

            init();
            createViews(context);
            setupLayouts();
            setupViews();
        }

        private void createViews(Context context)
        {
            icon = new ImageView(context);
            title = new TextView(context);
            shortDescription = new TextView(context);

            icon.setId(ID_DESCRIPTION_ICON);
            title.setId(ID_DESCRIPTION_TITLE);
            shortDescription.setId(ID_DESCRIPTION_SHORT);

            addView(icon);
            addView(title);
            addView(shortDescription);
        }

        private void init()
        {
        }

        private void setupLayouts()
        {
            // The icon is a square whose side is the value chosen for this screen, for example 60,
            // 80, 100 or 120 from iconSize.
            LayoutParams params = new LayoutParams(iconSize.size, iconSize.size);
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_LEFT);
            icon.setLayoutParams(params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(descriptionPadding.size, 0, descriptionPadding.size, 0);
            // The title sits to the right of the icon and at the top. The short text below is
            // placed under the title, so the icon's ID has to be set before these rules are
            // resolved.
            params.addRule(RIGHT_OF, ID_DESCRIPTION_ICON);
            params.addRule(ALIGN_PARENT_TOP);
            title.setLayoutParams(params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(descriptionPadding.size, descriptionPadding.size, descriptionPadding.size, 0);
            params.addRule(RIGHT_OF, ID_DESCRIPTION_ICON);
            params.addRule(BELOW, ID_DESCRIPTION_TITLE);

            shortDescription.setLayoutParams(params);

        }

        private void setupViews()
        {
            title.setTextColor(titleColor);

            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(18);
            shortDescription.setTextColor(shortDescriptionColor);
            shortDescription.setTextSize(15);
        }

        /**
         * Releases all references in the layout.
         */
        public void release()
        {
            removeAllViews();
        }

        /**
         * Sets the icon image for the offer display.
         *
         * @param url the offers icon URL.
         */
        public void setIcon(String url)
        {
            // A new downloader is used for each call, and it loads the image at the URL into the
            // icon view.
            ImageDownloader downloader = new ImageDownloader();

            downloader.download(url, icon);
        }

        /**
         * Sets the offers short conversion action message.
         *
         * @param text the offers short conversion action message.
         */
        public void setShortDescription(String text)
        {
            shortDescription.setText(text);
        }

        /**
         * Sets the offers title.
         *
         * @param text the offers display name.
         */
        public void setTitle(String text)
        {
            title.setText(text);
        }
    }

    /**
     * Nested class used to display the offers description.
     *
     */
    private class ScrollTextView extends ScrollView
    {
        /**
         * A WebView is used so that the full description can be rendered as HTML. It sits inside a
         * ScrollView, which scrolls long text.
         */
        private WebView textView = null;

        public ScrollTextView(Context context)
        {
            super(context);

            textView = new WebView(context);
            // JavaScript is turned off, so scripts in the offer's HTML do not run.
            textView.getSettings().setJavaScriptEnabled(false);
            addView(textView);
        }

        /**
         * Sets a text into the ScrollView.
         *
         * @param text the text to populate the ScrollView.
         */
        public void setText(String text)
        {
            String txt = "<html>" + text + "</html>";
            // The font tag wraps the html tag, so all the text defaults to gray. For example,
            // "Earn <b>5</b>" becomes "<font color='gray'><html>Earn <b>5</b></html></font>".
            String str = "<font color='gray'>" + txt + "</font>";
            // With a null base URL and a null history URL, the string is loaded as UTF-8 HTML.
            textView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
        }

        /**
         * Sets the size of the ScrollView text.
         *
         * @param size the size of the ScrollView text.
         */
        public void setTextSize(int size)
        {
            // This sets the WebView's default font size, so any sizes declared inside the HTML can
            // still override it.
            textView.getSettings().setDefaultFontSize(size);

        }
    }

    private OfferwallTopBar topBar = null;
    private OfferDescription description = null;
    private ImageView separator = null;
    private ScrollTextView fullDescription = null;
    private ImageView proceed = null;
    private OfferwallBottomBar bottomBar = null;
    private LinearLayout offerDescriptionLayout = null;
    private OfferBasic offer = null;

    private int backgroundColor = Color.WHITE;
    private int titleColor = Color.BLACK;
    private int shortDescriptionColor = Color.GRAY;

    private Drawable proceedBackground = null;
    private Drawable separatorBackground = null;


    /**
     * Each of these sizes holds four candidates, and init picks the one to use for the device
     * through setScreensizes. Their .size values are only meaningful after that call.
     */
    private ScreenDependendSize topBarHeight = new ScreenDependendSize(35, 40, 40, 40);
    private ScreenDependendSize bottomBarHeight = new ScreenDependendSize(30, 35, 35, 35);
    private ScreenDependendSize proceedHeight = new ScreenDependendSize(35, 40, 40, 50);
    private ScreenDependendSize proceedWidth = new ScreenDependendSize(140, 160, 200, 200);
    private ScreenDependendSize iconSize = new ScreenDependendSize(60, 80, 100, 120);
    private ScreenDependendSize proceedPadding = new ScreenDependendSize(10, 10, 10, 10);
    private ScreenDependendSize descriptionPadding = new ScreenDependendSize(10, 10, 10, 10);

    public OfferDescriptionLayout(Context context, DeviceScreenSize screenSize)
    {
        super(context);

        // The order matters: init sets the sizes and drawables, createViews builds the children,
        // setupLayouts reads the sizes and setupViews applies the drawables.
        init(context, screenSize);
        createViews(context, screenSize);
        setupLayouts();
        setupViews();
    }

    public void createViews(Context context, DeviceScreenSize screenSize)
    {
        offerDescriptionLayout = new LinearLayout(context);
        offerDescriptionLayout.setId(ID_DESCRIPTION_LAYOUT);

        // The top and bottom bars take the same screenSize, so they scale together with this
        // layout.
        topBar = new OfferwallTopBar(context, screenSize);
        topBar.setId(ID_TOPBAR);
        description = new OfferDescription(context);
        description.setId(ID_OFFER_DESCRIPTION);
        separator = new ImageView(context);
        separator.setId(ID_SEPARATOR);
        fullDescription = new ScrollTextView(context);
        fullDescription.setId(ID_FULL_MESSAGE);
        proceed = new ImageView(context);
        proceed.setId(ID_PROCEED);
        bottomBar = new OfferwallBottomBar(context, screenSize);
        bottomBar.setId(ID_BOTTOMBAR);

        // Both the outer layout and the middle section stack their children vertically: top bar,
        // middle section, bottom bar on the outside, and description, separator, full text,
        // proceed on the inside.
        setOrientation(LinearLayout.VERTICAL);
        offerDescriptionLayout.setOrientation(LinearLayout.VERTICAL);

        offerDescriptionLayout.addView(description);
        offerDescriptionLayout.addView(separator);
        offerDescriptionLayout.addView(fullDescription);
        offerDescriptionLayout.addView(proceed);
        addView(topBar);
        addView(offerDescriptionLayout);
        addView(bottomBar);
    }

    public void init(Context context, DeviceScreenSize screenSize)
    {
        proceedBackground = new ImageService().getDrawableImage(context, "click_here_btn.png");
        separatorBackground = new ImageService().getDrawableImage(context, "line.png");

        // Every size used in setupLayouts, and by the inner OfferDescription, is resolved here in
        // one call.
        ScreenDependendSize.setScreensizes(screenSize, bottomBarHeight, proceedHeight, proceedWidth, topBarHeight, iconSize, proceedPadding, descriptionPadding);
    }


    /**
     * Releases all references in the layout.
     */
    public void release()
    {
        // Each reference is nulled after it is cleared. After this call, setIcon and
        // setOnProceedClicked return without doing anything because of their null checks.
        if (description != null)
        {
            description.release();
            description = null;
        }
        if (proceed != null)
        {
            proceed.setBackgroundDrawable(null);
            proceed = null;


        }
        if (separator != null)
        {
            separator.setBackgroundDrawable(null);
            separator = null;
        }
        separatorBackground = null;
        proceedBackground = null;
        removeAllViews();
    }

    /**
     * Sets the description icon with the offer offers icon.
     *
     * @param url the URL of the offers icon.
     */
    public void setIcon(String url)
    {
        if (description != null)
        {
            description.setIcon(url);
        }
    }

    /**
     * Sets the offer to be displayed.
     *
     * @param offer the offer to be displayed.
     */
    public void setOffer(OfferBasic offer)
    {
        // The offer is stored in a field because the proceed listener reads it when the tap
        // happens.
        this.offer = offer;

        description.setTitle(this.offer.getDisplayName());
        description.setShortDescription(this.offer.getShortConversionActionMessage());
        description.setIcon(this.offer.getSmallIconUrl());

        fullDescription.setText(this.offer.getFullConversionActionMessage());

        setOnProceedClicked(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The listener reads the field at tap time, not the value captured when it was
                // set, so a later setOffer changes which offer is saved.
                AsyncTaskManager.getInstance().saveOfferClick(OfferDescriptionLayout.this.offer);

            }
        });
    }

    /**
     * Sets the buttons listener action.
     *
     * @param listener the buttons click listener.
     */
    public void setOnCloseListener(OnClickListener listener)
    {
        topBar.setCloseListener(listener);
    }

    /**
     * Sets proceed's action operation.
     *
     * @param listener the proceed's listener to execute action operation.
     */
    public void setOnProceedClicked(OnClickListener listener)
    {
        // The null check skips wiring once release has cleared proceed.
        if (proceed != null)
            proceed.setOnClickListener(listener);
    }

    public void setupLayouts()
    {

        // Both weight sums are 100. Outside, the weights are 0.1, 99.8 and 0.1. Inside, they are
        // 0.1, 0.1, 99.7 and 0.1. In both cases nearly all the spare height goes to the middle
        // child.
        setWeightSum(100);
        offerDescriptionLayout.setWeightSum(100);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,0.1f);
        params.setMargins(5, 5, 5, 5);
        description.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,0.1f);
        params.setMargins(0, proceedPadding.size, 0, 0);
        separator.setLayoutParams(params);

        // With a weight of 99.7 out of 100, the description WebView takes almost all the height
        // left over in the middle section, so the proceed image stays at the bottom.
        params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,99.7f);
        params.setMargins(descriptionPadding.size, 0, descriptionPadding.size, 0);
        fullDescription.setLayoutParams(params);

        // The proceed image has a fixed, screen-dependent width and height, with proceedPadding
        // above and below, and is centred horizontally.
        params = new LinearLayout.LayoutParams(proceedWidth.size, proceedHeight.size,0.1f);
        params.setMargins(0, proceedPadding.size, 0, proceedPadding.size);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        proceed.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, topBarHeight.size,0.1f);
        topBar.setLayoutParams(params);

        // The middle section takes 99.8 of the outer weight. The top and bottom bars keep their
        // fixed heights and get 0.1 each.
        params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,99.8f);
        offerDescriptionLayout.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, bottomBarHeight.size,0.1f);
        bottomBar.setLayoutParams(params);

    }

    public void setupViews()
    {
        proceed.setBackgroundDrawable(proceedBackground);
        separator.setBackgroundDrawable(separatorBackground);

        // The top bar's button is hidden here. The close action is attached separately through
        // setOnCloseListener.
        topBar.hideButton();

        // 15 is passed to the WebView as its default font size.
        fullDescription.setTextSize(15);
        bottomBar.setBackgroundColor(Color.GRAY);
        setBackgroundColor(backgroundColor);
    }
}
