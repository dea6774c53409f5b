package com.solrelin.mcplayer.faceswitch.facechanger;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.homesdk.iconad.IconAd;
import com.homesdk.interstitial.FullscreenAd;

/**
 * Base activity for ad screens. Subclasses must set adContainer before setupNativeAd or
 * renderNativeAd, and the fallback banner needs R.id.adViewbanner in the layout.
 */
public class AdScreen extends FragmentActivity {

    public AdView fbBannerView;

    // I have made used public variable for all the ads ID to make it easy to
    // find.
    public static final String FB_NATIVEAD_ID = "0000000000000000_0000000000000000";// native ad id

    public static final String FB_INTERSTITIAL_ID = "0000000000000000_0000000000000000";// interstitial id

    public static final String FB_BANNERAD_ID = "0000000000000000_0000000000000000";// banner id

    public static final String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";// banner id

    public static final String ADMOB_BANNER_IMAGE_ID = "ca-app-pub-0000000000000000/0000000000";// image banner id

    public static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/1111111111";// interstitial id

    public static final String MOBAD_PUBLISHER_ID = "YOUR_PUBLISHER_ID";// enter the
															// mobad publisher id

    public static final String MOBILECORE_ID = "YOUR_MOBILECORE_ID";// enter
																				// the
																				// mobilecore
																				// id

    public static final int THEME_COLOR = Color.parseColor("#026546");// included
																		// the
																		// color
																		// code
																		// in
																		// hexString
    // and then use it.

    protected static boolean resumed = false; // this flag is only use if you
												// want to unregiter the view of
												// native ad in on pause and
												// register back in onresume

    protected static boolean bannerRequested;
    protected static boolean nativeRequested;

    public static final int NATIVE_BG_COLOR = Color.parseColor("#DADBDB");
    public static final int NATIVE_TITLE_COLOR = Color.BLACK;
    public static final int NATIVE_DISCRIPTION_COLOR = Color
	    .parseColor("#848484");
    public static final int NATIVE_CTA_BUTTON_COLOR = Color
	    .parseColor("#2BB288");
    public static final int NATIVE_CTA_TEXT_COLOR = Color.WHITE;

    public NativeAdView.Type adHeightType = NativeAdView.Type.HEIGHT_300; // to
															// define
															// the
															// Height
															// of
															// the
															// ad_container
    public NativeAdViewAttributes adViewAttributes = new NativeAdViewAttributes();

    @Override
    protected void onResume() {
	super.onResume();
	// resumed is static and reflects whichever AdScreen last resumed or paused.
	resumed = true;
	// NativeAd Register back in onResume
	if (fbNativeAd != null && nativeAdLayout != null) {
	    // Drops any earlier binding before attaching the ad to nativeAdLayout again.
	    fbNativeAd.unregisterView();
	    fbNativeAd.registerViewForInteraction(nativeAdLayout);
	}
    }

    @Override
    protected void onPause() {
	super.onPause();
	resumed = false;
    }

    public static com.facebook.ads.InterstitialAd fbInterstitial; // it will
	// be null
	// first
	// and
	// will
	// be
	// set
	// when
	// the
	// fb
	// interstitial
	// is
	// loaded
    public static InterstitialAd admobInterstitial; // use it to show(); after
						    // it is loaded
    protected static boolean interstitialRequested = false;
    // adsLoading: a new interstitial was requested after one was shown; admobLoaded: the AdMob one
    // is ready. SwapScreenActivity shows an interstitial when either allows it.
    protected static boolean adsLoading;
    protected static boolean admobLoaded;

    /*
     * Loads a publisher banner of the given height into the adViewbanner view
     * of the current layout.
     * 
     * @return the banner view
     */
    public final PublisherAdView loadPublisherBanner(int adHeight) {
	// Width is fixed at 320 and the height comes from the caller, e.g. 200 for tall native slots.
	AdSize adSize = new AdSize(320, adHeight);
	PublisherAdView publisherAdView = (PublisherAdView) findViewById(R.id.adViewbanner);
	if (publisherAdView != null) {
	    publisherAdView.setAdSizes(adSize);
	    PublisherAdRequest request = new PublisherAdRequest.Builder().build();
	    publisherAdView.loadAd(request);
	}
	// Null when the current layout has no adViewbanner; callers must check.
	return publisherAdView;
    }

    public final PublisherAdView addPublisherBanner(ViewGroup parent,
	    String _adUnitID, AdSize _adSize) {
	// create the view
	PublisherAdView bannerView = new PublisherAdView(this);
	bannerView.setAdUnitId(_adUnitID);
	// set ad size
	bannerView.setAdSizes(_adSize);
	// create an ad request
	PublisherAdRequest request = new PublisherAdRequest.Builder().build();
	// load the request
	bannerView.loadAd(request);
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
	parent.addView(bannerView, layoutParams);
	return bannerView;
    }

    public final void showIconAd() {
	// Needs an R.id.iconad ImageView in the current layout.
	new IconAd(this, // the current context is needed by the iconad
			// logic
		MOBAD_PUBLISHER_ID, // the mobad publisher id
		(ImageView) findViewById(R.id.iconad)); // the imageview in which
							// you want the iconad
    }

    /**
     * Loads the admob interstitial; call show() on admobInterstitial once it
     * is loaded.
     */

    public final void loadAdmobInterstitial() {
	// show the ad
	Log.d("test", "loadAdmobInterstitial()");
	admobInterstitial = new InterstitialAd(this);
	admobInterstitial.setAdUnitId(ADMOB_INTERSTITIAL_ID);
	AdRequest request = new AdRequest.Builder().build();
	admobInterstitial.loadAd(request);
	// Stays true whether or not the load succeeds.
	interstitialRequested = true;
    }

    /**
     * Loads the facebook interstitial into fbInterstitial.
     */
    public final void loadFbInterstitial() {
	// Each call replaces the static fbInterstitial shared by all AdScreen instances.
	fbInterstitial = new com.facebook.ads.InterstitialAd(this,
		FB_INTERSTITIAL_ID);
	fbInterstitial.loadAd();
    }

    boolean destroyed;

    @Override
    protected void onDestroy() {
	super.onDestroy();
	destroyed = true;
	// addFbBanner does not set this field; store its returned view here for it to be destroyed.
	if (fbBannerView != null) {
	    fbBannerView.destroy();
	}
	// The native ad is static and outlives this screen, so it lets go of this screen's views.
	if (fbNativeAd != null && nativeAdLayout != null) {
	    fbNativeAd.unregisterView();
	}
    }

    /**
     * @param parent
     *            the view in which ad will the added
     * @return the fb banner view that was added
     */
    protected final AdView addFbBanner(ViewGroup parent) {

	final AdView fbBannerAdView = new AdView(this, FB_BANNERAD_ID,
		com.facebook.ads.AdSize.BANNER_HEIGHT_50);
	fbBannerAdView.loadAd();
	parent.addView(fbBannerAdView);
	return fbBannerAdView;
    }

    /**
     * loads an native ad or the ad will be null
     * 
     * @param render
     *            true if you want to render view after loading else false to
     *            load in background
     */
    protected final void loadNativeAd(final boolean render) {

	final NativeAd nativeAd = new NativeAd(this, FB_NATIVEAD_ID);
	nativeAd.setAdListener(new AdListener() {
	    @Override
	    public final void onError(Ad ad, AdError error) {
		// Ad error callback
	    }

	    @Override
	    public final void onAdLoaded(Ad ad) {
		// Ad loaded callback
		if (ad != null) {
		    // fbNativeAd is static, so the last ad loaded by any AdScreen wins.
		    fbNativeAd = (NativeAd) ad;
		}
		if (render) {
		    renderNativeAd();
		}
	    }

	    @Override
	    public final void onAdClicked(Ad ad) {
		// A click loads and renders a fresh ad in place of the clicked one.
		loadNativeAd(true);
	    }
	});
	nativeAd.loadAd();
    }

    /**
     * render the loaded nativeAd in the adContainer view
     */
    final void renderNativeAd() {

	// Does nothing until a native ad has loaded.
	if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
	    adContainer.removeAllViews();

	    adViewAttributes.setBackgroundColor(Color.DKGRAY);
	    adViewAttributes.setTitleTextColor(Color.WHITE);
	    adViewAttributes.setDescriptionTextColor(Color.WHITE);
	    adViewAttributes.setButtonBorderColor(Color.RED);
	    adViewAttributes.setButtonTextColor(Color.WHITE);
	    adViewAttributes.setButtonColor(THEME_COLOR);
	    View adView = NativeAdView.render(this, fbNativeAd,
		    adHeightType, adViewAttributes);

	    final AdChoicesView adChoicesView = new AdChoicesView(this,
		    fbNativeAd, true);
	    adContainer.addView(adView);
	    // The "Sponsored" label aligns its bottom to id 201, so the two values must match.
	    adView.setId(201);
	    Button txtsponsored = new Button(this);
	    // 2 dp in pixels, e.g. density 3.0 gives 6 px.
	    int padding = (int) (2 * getResources().getDisplayMetrics().density);
	    txtsponsored.setPadding(padding, 0, padding, 0);
	    txtsponsored.setText("Sponsored");
	    txtsponsored.setBackgroundColor(Color.TRANSPARENT);
	    txtsponsored.setTextColor(Color.GRAY);
	    txtsponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
	    txtsponsored.setClickable(false);
	    txtsponsored.setGravity(Gravity.CENTER);

	    LayoutParams txtsponsoredParams = new RelativeLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // This rule only has an effect when adContainer is a RelativeLayout.
	    txtsponsoredParams.addRule(RelativeLayout.ALIGN_BOTTOM, 201);
	    txtsponsoredParams.setMargins(padding, padding, padding, padding);
	    txtsponsored.setLayoutParams(txtsponsoredParams);
	    adContainer.addView(txtsponsored);
	    AdChoicesView addChoices = new AdChoicesView(this, fbNativeAd,
		    true);
	    LayoutParams adChoicesParams = new RelativeLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    addChoices.setLayoutParams(adChoicesParams);
	    adContainer.addView(addChoices);

	    adContainer.setBackgroundColor(Color.TRANSPARENT);
	}
    }

    RelativeLayout nativeAdLayout; // keep a reference to a

    // relativelayout in your xml
    // you must enter such a view
    // for using native ad
    AdChoicesView adChoicesView;
    ViewGroup adContainer; // holds the native ad or the fallback banner
    protected static NativeAd fbNativeAd; // the last loaded native ad

    /**
     * this method will load the fb native ad and render it or if the ad was not
     * loaded then load the admob banner
     */
    protected final void setupNativeAd() {

	/*
	 * Inflate the native ad layout once and keep it hidden until an ad is
	 * bound to it
	 */
	if (nativeAdLayout == null) {

	    // Inflated against adContainer for its layout params but attached by the explicit addView,
	    // and kept GONE until bindNativeAdViews finds the custom layout.
	    nativeAdLayout = (RelativeLayout) LayoutInflater.from(this)
		    .inflate(R.layout.fb_natvead, adContainer, false);
	    adContainer.addView(nativeAdLayout);
	    nativeAdLayout.setVisibility(View.GONE);
	}

	// this logic will load [if not loaded] or render the loaded nativead
	if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
	    fbNativeAd.unregisterView();
	    if (adChoicesView == null) {
		adChoicesView = new AdChoicesView(this, fbNativeAd, true);
		nativeAdLayout.addView(adChoicesView);
		// The cast holds because nativeAdLayout is a RelativeLayout and addView has just given the
		// child RelativeLayout params. The AdChoicesView is added only once per activity.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adChoicesView
			.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.ad_unit);
	    }
	    bindNativeAdViews(fbNativeAd, nativeAdLayout, this);
	} else {
	    fbNativeAd = new NativeAd(this, FB_NATIVEAD_ID);
	}
	// The listener goes on whichever ad is current, loaded or new, so a click on a bound ad still
	// leads to refreshNativeAd.
	fbNativeAd.setAdListener(new AdListener() {
	    @Override
	    public final void onError(Ad ad, AdError error) {
		if (adContainer != null) {
		    adContainer.removeAllViews(); // removes the previous ad
						  // views
		}
		// The removed layout is inflated anew by the next setupNativeAd.
		nativeAdLayout = null;
		adChoicesView = null;
		LayoutInflater inflater = getLayoutInflater();
		// admobview must contain R.id.adViewbanner, since loadPublisherBanner finds it through the
		// activity.
		View view = inflater.inflate(R.layout.admobview, null);
		adContainer.addView(view);
		// HEIGHT_300 and HEIGHT_400 slots fall back to a 200-high banner; all other types fall
		// back to 100.
		switch (adHeightType) {
		case HEIGHT_300:
		case HEIGHT_400:
		    loadPublisherBanner(200);
		    break;
		default:
		    loadPublisherBanner(100);
		}
	    }

	    @Override
	    public final void onAdLoaded(Ad ad) {
		// Ad loaded callback
		if (fbNativeAd != null && fbNativeAd == ad) {
		    fbNativeAd.unregisterView();
		    if (adChoicesView == null) {
			adChoicesView = new AdChoicesView(AdScreen.this,
				fbNativeAd, true);
			nativeAdLayout.addView(adChoicesView);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adChoicesView
				.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_TOP,
				R.id.ad_unit);
		    }
		    bindNativeAdViews(fbNativeAd, nativeAdLayout,
			    AdScreen.this);
		    // Returns false, so touches still reach the ad's own click handling.
		    fbNativeAd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    return false;
			}
		    });
		}
	    }

	    @Override
	    public final void onAdClicked(Ad ad) {
		refreshNativeAd();
	    }
	});

	// fbNativeAd is non-null here because one branch above set it. A loaded ad is not loaded
	// again, and MediaCacheFlag.ALL caches its media before onAdLoaded.
	if (fbNativeAd == null || !fbNativeAd.isAdLoaded()) {
	    fbNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
	}
    }

    /**
     * bind method of native ad
     * 
     * @param ad
     *            native ad
     * @param view
     * @param context
     */
    public final void bindNativeAdViews(NativeAd ad, View view, Context context) {

	// Without native_ad_media nothing is bound, and nativeAdLayout stays hidden.
	if (view.findViewById(R.id.native_ad_media) == null) {// check for custom
							      // layout element.
							      // if not then
							      // admob view
	    Log.e("check", "custom native view not found");
	} else {

	    if (nativeAdLayout != null) {
		nativeAdLayout.setVisibility(View.VISIBLE);
	    }
	    // get reference to view objects
	    ImageView iconView = (ImageView) view
		    .findViewById(R.id.native_ad_icon);
	    TextView nativeAdTitle = (TextView) view
		    .findViewById(R.id.native_ad_title);
	    TextView nativeAdBody = (TextView) view
		    .findViewById(R.id.native_ad_body);
	    MediaView nativeAdMedia = (MediaView) view
		    .findViewById(R.id.native_ad_media);
	    nativeAdMedia.setAutoplay(true);

	    // Looked up in the activity, not in view. Title, body, call to action and this label must
	    // exist; social context and icon are optional.
	    TextView txtpromoted = (TextView) findViewById(R.id.sponsored_txt);
	    /**
	     * initialize
	     */
	    TextView nativeAdSocialContext = (TextView) view
		    .findViewById(R.id.native_ad_social_context);
	    Button nativeAdCallToAction = (Button) view
		    .findViewById(R.id.native_ad_call_to_action);

	    /**
	     * customise colors here
	     */
	    txtpromoted.setTextColor(NATIVE_CTA_TEXT_COLOR);
	    nativeAdTitle.setTextColor(NATIVE_TITLE_COLOR);
	    nativeAdCallToAction.setTextColor(NATIVE_CTA_TEXT_COLOR);
	    nativeAdCallToAction.setBackgroundColor(NATIVE_CTA_BUTTON_COLOR);
	    nativeAdBody.setTextColor(NATIVE_DISCRIPTION_COLOR);
	    if (nativeAdSocialContext != null) {
		nativeAdSocialContext.setTextColor(NATIVE_DISCRIPTION_COLOR);
		nativeAdSocialContext.setText(ad.getAdSocialContext());
	    }

	    // Setting the Text
	    nativeAdCallToAction.setText(ad.getAdCallToAction());
	    nativeAdCallToAction.setVisibility(View.VISIBLE);
	    nativeAdTitle.setText(ad.getAdTitle());
	    nativeAdBody.setText(ad.getAdBody());

	    // Downloading and setting the ad icon
	    if (iconView != null) {
		NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);
	    }

	    // Download and setting the cover image
	    NativeAd.Image adCoverImage = ad.getAdCoverImage();
	    int coverWidth = adCoverImage.getWidth();
	    int coverHeight = adCoverImage.getHeight();
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // Before layout the view width is 0, so the screen width is used. Example: cover 1200x628
	    // at width 1080 gives 1080 / 1200 * 628 = 565; a 1920 px screen caps the height at 640, so
	    // 565 is kept.
	    int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
	    int media_Height = (int) (width / (double) coverWidth * coverHeight);
	    int media_height_max = metrics.heightPixels / 3;
	    // These params take effect only if native_ad_media sits in a LinearLayout.
	    nativeAdMedia
		    .setLayoutParams(new LinearLayout.LayoutParams(width, Math
			    .min(media_Height, media_height_max)));
	    nativeAdMedia.setNativeAd(ad);
	    // register the view for clicks
	    ad.registerViewForInteraction(view);
	}
    }

    /**
     * loads a new native ad, stores it in fbNativeAd and sets it up
     */
    protected final void refreshNativeAd() {
	final NativeAd nativeAd = new NativeAd(this, FB_NATIVEAD_ID);
	nativeAd.setAdListener(new AdListener() {
	    @Override
	    public final void onError(Ad ad, AdError error) {
		// Ad error callback
	    }

	    @Override
	    public final void onAdLoaded(Ad ad) {
		// Ad loaded callback
		if (ad != null) {
		    // The new ad becomes fbNativeAd before setupNativeAd runs, so setup takes the loaded
		    // branch and binds it.
		    fbNativeAd = (NativeAd) ad;
		}
		setupNativeAd();
	    }

	    @Override
	    public final void onAdClicked(Ad ad) {
	    }
	});
	nativeAd.loadAd();
    }

    FullscreenAd fullscreenAd;
}
