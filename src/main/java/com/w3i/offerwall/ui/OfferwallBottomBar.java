/*
 * Draws the bottom strip: a "Powered by" label, a bold brand label, an underlined Privacy link and
 * a help icon, positioned with RelativeLayout rules. The constructor fixes screen-dependent sizes,
 * builds and places the views, and then records device and app details into string fields once.
 * The Privacy tap opens the privacy page in a browser when a network connection is available, and
 * shows a no-connectivity dialog otherwise. The help tap shows a confirmation dialog. Its Continue
 * button sends an email intent whose body is the device details captured at construction time.
 */
package com.w3i.offerwall.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OfferwallBottomBar extends RelativeLayout
{
    /**
     * These public IDs let the RelativeLayout rules, such as RIGHT_OF, LEFT_OF and ALIGN_BASELINE,
     * refer to each child view.
     */
    public static final int ID_POWERED_BY = 2501;
    public static final int ID_PRIVACY = 2503;
    public static final int ID_QUESTION_MARK = 2504;
    public static final int ID_W3i_MOBILE_SOLUTIONS = 2502;

    private TextView poweredBy = null;
    private TextView w3iMobileSolutions = null;
    private TextView privacy = null;
    private ImageView questionMark = null;
    private Drawable questionMarkDrawable = null;
    private Drawable backgroundDrawable = null;

    /**
     * Checked by OnReadyListener before the email is sent. The help tap sets it to true.
     */
    private boolean createLog = true;
    private SpannableString privacyContent = null;

    private final int poweredByTextColor = Color.WHITE;
    private final int w3iMobileSolutionsTextColor = Color.WHITE;
    private final int privacyTextColor = Color.WHITE;

    /**
     * These are filled once by setLogDetails and joined, in this order, into the support email
     * body.
     */
    private String datetime;
    private String appId;
    private String w3ideviceId;
    private String deviceId;
    private String androidId;
    private String serialnumber;
    private String maclan;

    /**
     * The help icon is a 30 by 30 square. The side padding is 5 on the first two screen classes
     * and 10 on the others, as resolved by setScreensizes.
     */
    private ScreenDependendSize questionMarkSize=new ScreenDependendSize(30,30,30,30);
    private ScreenDependendSize horizontalPadding=new ScreenDependendSize(5,5,10,10);

    public OfferwallBottomBar(Context context, DeviceScreenSize screenSize)
    {
        super(context);

        // Drawables and sizes are prepared before the views are built and placed. setLogDetails
        // runs last, when the bar is created, not when the help icon is tapped.
        init();
        setupScreenParams(screenSize);
        createViews(context);
        setupLayouts();
        setupViews();
        setLogDetails();
    }

    private void createViews(Context context)
    {
        poweredBy = new TextView(context);
        w3iMobileSolutions = new TextView(context);
        privacy = new TextView(context);
        questionMark = new ImageView(context);

        poweredBy.setId(ID_POWERED_BY);
        w3iMobileSolutions.setId(ID_W3i_MOBILE_SOLUTIONS);
        privacy.setId(ID_PRIVACY);
        questionMark.setId(ID_QUESTION_MARK);

        addView(poweredBy);
        addView(w3iMobileSolutions);
        addView(privacy);
        addView(questionMark);
    }

    private String getDate()
    {
        // Uses the default locale's default date style.
        return DateFormat.getDateInstance().format(new Date());
    }

    private String getTime()
    {
        // Time in 24-hour form, for example 14:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date());
    }

    private void init()
    {
        questionMarkDrawable = new ImageService().getDrawableImage(getContext(), "help_btn.png");
        backgroundDrawable = new ImageService().getDrawableImage(getContext(), "powered_by_BG.png");
    }

    private void setLogDetails()
    {
        String appname = PublisherSharedDataManager.getApplicationName();
         Context context=PublisherSharedDataManager.getContext();

        // The device details come from the context held by PublisherSharedDataManager, not from
        // this view's own context.
        Device deviceInfo=DeviceManager.getDeviceInstance(context);

        // The result looks like "[<date> 14:05][<app name>]". The time is the bar's creation time,
        // so it can be older than the email that carries it.
        datetime="["+getDate()+" "+getTime()+"]["+appname+"]";
        appId="AppId: ["+PublisherSharedDataManager.getAppId()+"] Version: ["+deviceInfo.getOsVersion()+"]";
        w3ideviceId="W3iDeviceId: ["+deviceInfo.getW3iDeviceId()+"]";
        deviceId="DeviceId: ["+deviceInfo.getAndroidDeviceID()+"]";
        androidId="AndroidId: ["+deviceInfo.getAndroidID()+"]";
        serialnumber="SerialNumber: ["+deviceInfo.getAndroidSerialNumber()+"]";
        maclan="WLANMAC: ["+deviceInfo.getWlanMacAddress()+"]";
    }
    private void setupLayouts()
    {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        // "Powered by" is centred vertically on the left, inset by the side padding.
        params.setMargins(horizontalPadding.size, 0, 0, 0);
        poweredBy.setLayoutParams(params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, ID_POWERED_BY);
        // The brand label follows "Powered by" and shares its text baseline, so the two read as
        // one line.
        params.addRule(ALIGN_BASELINE, ID_POWERED_BY);
        w3iMobileSolutions.setLayoutParams(params);

        // The help icon is centred vertically on the right edge, inset by the side padding.
        params = new LayoutParams(questionMarkSize.size,questionMarkSize.size);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        params.setMargins(0, 0, horizontalPadding.size, 0);
        questionMark.setLayoutParams(params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Privacy sits just left of the help icon and is aligned to the baseline of "Powered by",
        // not the icon, so all the text in the bar lines up.
        params.addRule(LEFT_OF, ID_QUESTION_MARK);
        params.addRule(ALIGN_BASELINE, ID_POWERED_BY);

        params.setMargins(0, 0, horizontalPadding.size, 0);
        privacy.setLayoutParams(params);

    }

    private void setupScreenParams(DeviceScreenSize screenSize)
    {
         // Only these two sizes need to be resolved for this bar.
         ScreenDependendSize.setScreensizes(screenSize, questionMarkSize,
         horizontalPadding);
    }

    private void setupViews()
    {
        poweredBy.setTextColor(poweredByTextColor);
        poweredBy.setText("Powered by");
        poweredBy.setTextSize(13);
        w3iMobileSolutions.setTypeface(Typeface.DEFAULT_BOLD);
        w3iMobileSolutions.setTextColor(w3iMobileSolutionsTextColor);
        w3iMobileSolutions.setText(" Sample Company");
        w3iMobileSolutions.setTextSize(13);

        privacy.setTextColor(privacyTextColor);
        privacyContent = new SpannableString("Privacy");
        // The underline covers the whole word, from 0 to its length, so it looks like a link.
        privacyContent.setSpan(new UnderlineSpan(), 0, privacyContent.length(), 0);
        privacy.setText(privacyContent);

        privacy.setTextSize(11);
        privacy.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When there is no network connection, the browser is not opened. A dialog with a
                // logo is shown through W3iPublisher instead.
                if (!NetworkConnectionManager.getInstance().isConnected())
                {
                    Log.e("Internet Connection Status: No Internet Connection");
                    ImageService service = new ImageService();
                    Drawable drawable = service.getDrawableImage(getContext(), "w3i_logo.png");
                    W3iPublisher.dialogNoInternetConnectivity(getContext(), drawable);
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // The privacy page is opened with an ACTION_VIEW intent, so the system's
                    // browser handles it.
                    intent.setData(Uri.parse("http://api.sample-company.example/AfppApi/PrivacyPolicy.aspx?PlatformType=2"));
                    getContext().startActivity(intent);
                }
            }
        });

        questionMark.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (!NetworkConnectionManager.getInstance().isConnected())
                {
                    // When offline, the help tap uses DialogManager's no-connectivity dialog, not
                    // the one the Privacy link uses.
                    DialogManager dm=DialogManager.getInstance();
                    dm.showNoNetworkConnectivityDialog(getContext());
                }
                else
                {
                    // Set before the dialog is built, so that Continue in OnReadyListener sends
                    // the email.
                    createLog = true;

                    String message = "This email request will be sent to Sample Company rewards program team.";
                    ImageService service = new ImageService();
                    Drawable w3iLogo = service.getDrawableImage(getContext(), "w3i_logo.png");

                    // Builds a Cancel and Continue dialog. OnReadyListener receives the button
                    // clicks, and only Continue acts.
                    new CustomAlertDialog(getContext(), "Reward Questions", message, "Cancel", "Continue", w3iLogo, new OnReadyListener());
                }

            }
        });

        questionMark.setImageDrawable(questionMarkDrawable);

        setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Clears the text, listeners and drawables, nulls the view fields, and removes all the
     * children.
     */
    public void release()
    {
        if (privacy != null)
        {
            privacy.setText(null);
            privacy.setOnClickListener(null);
            privacy = null;
        }
       if(questionMark != null)
       {
           questionMark.setOnClickListener(null);
           questionMark.setImageDrawable(null);

           questionMark = null;
       }

        setBackgroundDrawable(null);
        backgroundDrawable = null;
        questionMarkDrawable = null;

        setBackgroundDrawable(null);
        removeAllViews();
    }

    private class OnReadyListener implements CustomAlertDialog.ReadyListener
    {

        @Override
        public void onNegativeButtonClick()
        {
            //do nothing
            return;
        }

        @Override
        public void onPositiveButtonClick()
        {
            // The email is only built and sent when createLog is true.
            if (createLog)
            {


                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@sample-company.example" });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support Request (Sample Company)");
                // The body has seven lines: the time and app, the app ID and OS version, then the
                // device IDs and the WLAN MAC, in the order set by setLogDetails.
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, datetime+"\n"+appId+"\n"+w3ideviceId+"\n"+deviceId+"\n"+androidId+"\n"+serialnumber+"\n"+maclan);

                // If no app can handle the send intent, the ActivityNotFoundException is logged
                // and the tap ends quietly.
                try
                {
                    getContext().startActivity(emailIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    Log.d("OfferwallBottomBar: SendMail positive click. " + e.toString());
                }
            }
        }
    }
}
