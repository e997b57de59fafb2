/*
 * Bridges the Tapjoy SDK into the plugin interfaces for banner ads, full-screen takeovers and
 * point credits delivered as inbox messages. Points come from two sources: the balance queried on
 * each message request, and amounts pushed through the earned-points notifier into the static
 * earnedPoints counter. requestMessages chains a balance query, a spend of that whole balance and
 * a report that folds in and clears earnedPoints, ending in one credit message. Banner state is
 * the single static adView, which only the UI thread changes.
 */
package com.quavano.muneris.plugins;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.BannerAdsDelegate;
import com.quavano.muneris.interfaces.BannerAdsPlugin;
import com.quavano.muneris.interfaces.Message;
import com.quavano.muneris.interfaces.MessagePlugin;
import com.quavano.muneris.interfaces.MessageRequest;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.TakeoverDelegate;
import com.quavano.muneris.interfaces.TakeoverPlugin;
import com.quavano.muneris.interfaces.VariableProvider;
import com.quavano.muneris.json.JSONObject;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.HashMap;
import java.util.Map;

public class Tapjoy implements Plugin, MessagePlugin, TakeoverPlugin, BannerAdsPlugin {
	
	/**
	 * Points pushed by the earned-points notifier since the last report; always read and changed
	 * under pointMutex, and zeroed once added to a reported total.
	 */
	static int earnedPoints=0;
	static Object pointMutex = new Object();
	/**
	 * Per-instance counter for credit message ids, so successive credits get TAPJOY_POINTS_0,
	 * TAPJOY_POINTS_1 and so on.
	 */
	private int messageIdCount = 0;
	
	public Tapjoy() {}


	public void closeAds() {
       closeTapjoyAds(Manager.getContext());
	}

	public void initialize(VariableProvider envars) {

	   // toString is called on both values, so appId and appSecret must be present in the
	   // variables.
	   String tapjoyKey = envars.get("appId").toString();
       String secret =  envars.get("appSecret").toString();
       initTapjoy(Manager.getContext(),tapjoyKey,secret);
	}

	public void loadAds(BannerAdOptions options,BannerAdsDelegate delegate) {
	  loadTapjoyAds(options.orientation, delegate, Manager.getContext());
	}

	public void loadTakeover(String zoneName, TakeoverDelegate takeoverCallback) {
	  loadTapjoyTakeover(zoneName, takeoverCallback);	  
	}

	public void markUnread(Message[] messages) {
		
	}

	public void reconfigure(VariableProvider envars) {
      // Reconfiguring connects again with the new id and secret.
      initialize(envars);	 
	}

	public void requestMessages(MessageRequest inbox) {
		// The request stays pending until SpendPointNotifier calls completed, which it does on
		// both the success and the failure path.
		inbox.pending(this);
		TapjoySpendPointsNotifier notifier = new SpendPointNotifier(inbox);
		requestAndSpendTapjoyPoints(notifier);

	}
	/**
	 * Last step of the points chain: turns the reported total into a credit message, or logs the
	 * error, and completes the inbox either way.
	 */
	private class SpendPointNotifier implements TapjoySpendPointsNotifier {
		MessageRequest inbox;

		SpendPointNotifier(MessageRequest inbox) {
			this.inbox=inbox;
		}

		@Override
		public void getSpendPointsResponse(String currencyName,
				int pointTotal) {
			JSONObject message = new JSONObject();

			try {
				message.put("reason", "tapjoy point");
				message.put("credits", pointTotal);
			} catch (Exception e) {
			}
			// Uses the enclosing instance's counter, so ids stay distinct across every request
			// made through this plugin.
			String id ="TAPJOY_POINTS_"+ (messageIdCount++);
			com.quavano.muneris.Message msg = new com.quavano.muneris.Message(id, MessagePlugin.MessageTypes.MUNERIS_MESSAGE_CREDIT,message, "tapjoy", pointTotal);
			inbox.append(msg);
			inbox.completed(Tapjoy.this);

		}

		@Override
		public void getSpendPointsResponseFailed(String error) {
			Manager.logError(error);
			inbox.completed(Tapjoy.this);
		}

	};
	
	
	public static void initTapjoy(Context context,String appId, String secretId) {

		TapjoyConnect
				.requestTapjoyConnect(context,appId,secretId);
		// Earned amounts are stored rather than reported at once; the next requestMessages call
		// adds them to the queried balance.
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(
				new TapjoyEarnedPointsNotifier() {
					public void earnedTapPoints(int amount) {
						Log.i("TapjoyInterface", "earnedTapPoints: "+amount);
						synchronized(pointMutex) {
							earnedPoints+=amount;
						}

					}
				});

	}

	/**
	 * Shared banner container; non-null means a banner is attached, and further ad responses are
	 * ignored until closeTapjoyAds clears it.
	 */
	static RelativeLayout adView = null;

	public static void closeTapjoyAds(Activity activity) {
		class RunMe implements Runnable {
			public void run() {
				if (adView != null) {
					ViewManager parent = (ViewManager) adView.getParent();
					// A container that was never attached has no parent, so it is only dropped.
					if (parent != null)
						parent.removeView(adView);
					adView = null;
				}
			}
		}
		;

		activity.runOnUiThread(new RunMe());

	}

	public static void loadTapjoyAds(final BannerAdsOrientation orientation,
			final BannerAdsDelegate delegate, final Activity context) {

		// The display ad request starts from the UI thread, and its callback adds views directly
		// to the activity.
		class RunMe implements Runnable {
			public void run() {
				// get display ad
				TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(
						new TapjoyDisplayAdNotifier() {

							public void getDisplayAdResponse(View view) {
								
								// When a banner is already shown the new view is discarded and
								// neither delegate method is called.
								if (adView == null) {
									adView = new RelativeLayout(context);
									adView.setClickable(false);
									// Banner strip is full width and 75 tall; without the bottom
									// rule it sits at the top of the container.
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.FILL_PARENT,
											75);

									if (orientation == BannerAdsOrientation.MUNERIS_BANNER_ADS_ORIENTATION_BOTTOM)
										layoutParams
												.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									adView.addView(view, layoutParams);

									ViewGroup.LayoutParams activityLayoutParams = new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.FILL_PARENT,
											ViewGroup.LayoutParams.FILL_PARENT);
									// The container fills the activity content area, so the banner
									// is laid over the existing views.
									context.addContentView(adView, activityLayoutParams);

									delegate.receivedAds();
								} 
							}

							public void getDisplayAdResponseFailed(String error) {
								delegate.failedAds();								
							}
						});

			}

		}

		context.runOnUiThread(new RunMe());
	}

	public static void loadTapjoyTakeover(String zoneName,
			final TakeoverDelegate callback) {

		final Map<String, Object> displayProperties = new HashMap<String, Object>();

		Log.i("loadTapjoyTakeover", "Loading takeover for zone: " + zoneName);
		
		// The offer wall needs no preload, so the delegate is asked at once; showOffers runs only
		// if takeoverLoadCompleted returns true, and takeoverFinished follows straight after.
		if (zoneName.equals("offers")){
			Log.i("loadTapjoyTakeover", "Showing offer wall");
			if (callback.takeoverLoadCompleted(displayProperties)) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
			 callback.takeoverFinished(displayProperties);
			}								
		} else {				
			Log.i("loadTapjoyTakeover", "Getting featured app");
			// Any other zone name fetches a featured app first; showing and finishing happen in
			// the async response under the same delegate check.
			class FeaturedAppNotifier implements TapjoyFeaturedAppNotifier {
				
				public void getFeaturedAppResponse(TapjoyFeaturedAppObject object){
					Log.i("loadTapjoyTakeover", "Loading takeover app response succeeded");
					if (callback.takeoverLoadCompleted(displayProperties)){
						TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
						callback.takeoverFinished(displayProperties);
					}
				}
				
				public void getFeaturedAppResponseFailed(String error){
					Log.e("loadTapjoyTakeover", "Loading takeover app response failed");
					if (callback != null)
					callback.takeoverLoadFailed();
				}
			}
			TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(new FeaturedAppNotifier());
		}                                                                                
	}

	/**
	 * Example: balance 30 with 5 earned pushed in: spend 30, then report 35 and reset earnedPoints
	 * to 0; with balance 0 and 5 earned, nothing is spent and 5 is reported.
	 */
	public static void requestAndSpendTapjoyPoints(final TapjoySpendPointsNotifier notifier) {

		class PointNotifier implements TapjoyNotifier {

			public void getUpdatePoints(final String currencyName,
					final int pointTotal) {

				
				// A positive balance is spent in full so the same points are not credited again on
				// the next request.
				if (pointTotal>0) {
				class AddPoint implements TapjoySpendPointsNotifier {

					public void getSpendPointsResponse(String currencyName,
							int remainingTotal) {

						int finalTotal;
						//Move earned points from variable into the total and then clear.
						synchronized(pointMutex) {
							// The credit uses pointTotal captured from the balance query;
							// remainingTotal from the spend response is not used.
							finalTotal = pointTotal + earnedPoints;
							earnedPoints=0;
						}


						
							notifier.getSpendPointsResponse(currencyName, finalTotal);									
						

					}

					public void getSpendPointsResponseFailed(String error) {
						
							notifier.getSpendPointsResponseFailed(error);
						

					}
				}

					TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(
						pointTotal, new AddPoint());}
				else {/* There is nothing to spend,  so just report to earnings. */
					// Same fold-in and reset as after a spend, done at once because nothing was
					// spent.
					int finalTotal;
					//Move earned points from variable into the total and then clear.
					synchronized(pointMutex) {
						finalTotal = pointTotal + earnedPoints;
						earnedPoints=0;
					}


					
						notifier.getSpendPointsResponse(currencyName, finalTotal);									
					
				}

			}

			public void getUpdatePointsFailed(String error) {
				
					// A failed balance query goes to the same failure path as a failed spend, so
					// the inbox still completes.
					notifier.getSpendPointsResponseFailed(error);
				

			}

		}
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new PointNotifier());

	}

}
