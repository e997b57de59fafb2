/*
 * Builds a full-screen, title-less screen that shows the offer selected in OfferManager inside an
 * OfferDescriptionLayout, which is wrapped in a RelativeLayout root. The measured DeviceScreenSize
 * is read in onCreate and again on each configuration change, and setLayoutParams rebuilds the
 * description's params from it. Each lifecycle callback forwards to a protected hook that calls
 * the matching super method first. The resume and pause hooks pair up: resume opens an
 * AsyncTaskManager session and registers this activity with DialogManager, and pause ends that
 * session and clears the context. Destroy releases the layout's views.
 */
package com.w3i.offerwall.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.manager.AsyncTaskManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.OfferManager;

/**
 * Shows Offer description screen.
 */
public class OfferDescriptionActivity extends Activity
{
    /**
     * Created in createViews and emptied by release in onDestroyOfferDescriptionActivity.
     */
    private OfferDescriptionLayout offerDescription = null;
    private RelativeLayout mainLayout = null;
    /**
     * Read once from OfferManager in onCreate and handed to the layout again on every resume.
     */
    private OfferBasic offer = null;
    private DeviceScreenSize screenSize;



    private void createViews()
    {

        mainLayout = new RelativeLayout(this);
        // screenSize must already be set, because the layout sizes its bars and icon from it while
        // it is being built.
        offerDescription = new OfferDescriptionLayout(this,screenSize);
        mainLayout.addView(offerDescription);

    }

    /**
     * Rebuilds the description's layout params from screenSize, which onCreate and
     * onConfigurationChanged set; screenSize is not recomputed here.
     */
    private void setLayoutParams()
    {

        MainLayoutParams layoutParams = new MainLayoutParams(this,screenSize);
        offerDescription.setLayoutParams(layoutParams);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean isOffline = false;
        if (!isOffline)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The size is measured again here because rotation changes the screen dimensions, and
        // setLayoutParams only reads the cached value.
        screenSize = DensityManager.getDeviceScreenSize(this);
        setLayoutParams();
    }

    public void onCreate(Bundle savedInstanceState)
    {

        // The work is done in a protected hook so that a subclass can override the creation steps
        // while the platform callback stays the same.
        onCreateOfferDescriptionActivity(savedInstanceState);
    }


    public Dialog onCreateDialog(int id)
    {
        boolean isOffline = false;
        return (isOffline) ? null : super.onCreateDialog(id);
    }

    protected void onCreateOfferDescriptionActivity(Bundle savedInst)
    {
        super.onCreate(savedInst);

        // This must run before createViews, which passes screenSize into the layout constructor.
        screenSize = DensityManager.getDeviceScreenSize(this);

        OfferManager manager = OfferManager.getInstance();
        offer = manager.getSelectedOffer();

        // Android requires window features to be requested before any content is set, so this call
        // has to come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        createViews();
        // This has to come after createViews, because it sets params on offerDescription, which is
        // still null before then.
        setLayoutParams();
        setContentView(mainLayout);
    }

    public void onDestroy()
    {
        onDestroyOfferDescriptionActivity();
    }

    protected void onDestroyOfferDescriptionActivity()
    {
        // The layout is released after super.onDestroy returns, which drops its child views and
        // drawable references.
        super.onDestroy();
        offerDescription.release();

        mainLayout.removeAllViews();
    }

    public void onPause()
    {
        onPauseOfferDescriptionActivity();
    }

    protected void onPauseOfferDescriptionActivity()
    {
        super.onPause();

        // This is the counterpart of createSession in the resume hook. Clearing DialogManager's
        // context stops later dialogs from being attached to a paused activity.
        AsyncTaskManager.getInstance().endSession(true);
        DialogManager manager = DialogManager.getInstance();
        manager.setContext(null);
    }

    public void onResume()
    {
        onResumeOfferDescriptionActivity();
    }

    protected void onResumeOfferDescriptionActivity()
    {
        super.onResume();

        AsyncTaskManager.getInstance().createSession();
        // Registers this activity so that DialogManager shows its dialogs here while the screen is
        // in the foreground.
        DialogManager.getInstance().setContext(this);


            // This runs on every resume, so the title, texts, icon download and proceed listener
            // are all set again each time the screen comes back.
            offerDescription.setOffer(offer);

            offerDescription.setOnCloseListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // The close button in the top bar simply finishes the activity, which then
                    // goes through the pause and destroy hooks.
                    finish();
                }
            });

    }

    public void onStart()
    {
        super.onStart();


    }

    public void onStop()
    {
        super.onStop();


    }
}
