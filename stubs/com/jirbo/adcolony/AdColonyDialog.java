package com.jirbo.adcolony;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the AdColony SDK's V4VC dialogs. The constructor shows the dialog. pre_popup offers
 * the video: Yes shows it for the reward, No ends the attempt. maxed_out tells that no more rewards
 * are available.
 */
class AdColonyDialog
{
   static final int pre_popup = 0;
   static final int maxed_out = 1;

   AdColonyDialog( String text, int type, final AdColonyVideoAd ad )
   {
      AlertDialog.Builder builder = new AlertDialog.Builder( AdColony.activity() );
      builder.setCancelable( false );
      if ( type == pre_popup )
      {
         builder.setMessage( "Watch a video to earn " + text );
         builder.setPositiveButton( "Yes", new DialogInterface.OnClickListener()
         {
            public void onClick( DialogInterface dialog, int which )
            {
               ad.show( ad.listener, true );
            }
         });
         builder.setNegativeButton( "No", new DialogInterface.OnClickListener()
         {
            public void onClick( DialogInterface dialog, int which )
            {
               ad.onFinished( false );
            }
         });
      }
      else
      {
         builder.setMessage( "No more videos with rewards are available now." );
         builder.setPositiveButton( "OK", null );
      }
      builder.show();
   }
}
