/*
 * Shows the finished result image, passed in through SharedBitmapHolder, and lets the user zoom
 * it, save it as a PNG, share it, or open saved photos. onCreate must run before anything else: it
 * completes saveDirectory, fixes a timestamped fileName, and wires every button to onClick or
 * shareClickListener. Each save path goes through saveBitmap, and a successful save sets
 * imageSaved so the share buttons do not write the file again. A static open counter, shared by
 * every instance in the process, decides when an interstitial ad or the rate dialog appears, both
 * on open and on back.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.NativeAdView;
import com.homesdk.interstitial.FullscreenAd;
import com.homesdk.rate.RateApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FinalScreen extends AdScreen implements View.OnClickListener {
    Bitmap bitmap;
    Animator runningAnimator;
    /**
     * Holds only the external storage root at first; onCreate appends the app name folder, so any
     * save made before onCreate would go to the wrong place.
     */
    String saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    AlphaAnimation showAnimation, hideAnimation;
    String shareText, fileName;
    int shortAnimTime;
    File imageFile;
    ImageView imageView;
    boolean imageSaved;
    Dialog dialog;
    /**
     * Static, so it counts openings of this screen across all instances for the life of the
     * process; onCreate increments it and onBackPressed reads it.
     */
    static int screenOpenCount = 0;
    LinearLayout menuLayout;
    ShareHelper sharer;
    static final String  INTENT_EXTRA_IGNORE_LAUNCH_ANIMATION= "com.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION";
    /**
     * Used by the fb, whatsapp, instagram and others buttons. It hides the menu, saves the bitmap
     * once, then picks a share target by view id. If saving fails, it shares nothing.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            menuLayout.setVisibility(View.GONE);
            if (!imageSaved) {
                imageSaved = saveBitmap(bitmap);
            }
            if (imageSaved) {
                // Uses the same directory and name that saveBitmap wrote to, so the shared file is
                // the one just saved.
                imageFile = new File(saveDirectory, fileName);
                switch (v.getId()) {
                    case R.id.share:
                        sharer.shareImage(shareText, imageFile);
                        return;
                    case R.id.fb:
                        sharer.shareToApp("Image", shareText, imageFile, ShareHelper.ShareTarget.FACEBOOK);
                        return;
                    case R.id.google:
                        sharer.shareToApp("Image", shareText, imageFile, ShareHelper.ShareTarget.GOOGLE_PLUS);
                        return;
                    case R.id.instagram:
                        sharer.shareToApp("Image", shareText, imageFile, ShareHelper.ShareTarget.INSTAGRAM);
                        return;
                    case R.id.others:

                        sharer.shareImage(shareText, imageFile);
                        return;
                    case R.id.whatsapp:

                        sharer.shareToApp("Image", shareText, imageFile, ShareHelper.ShareTarget.WHATS_APP);
                        return;
                    default:
                        return;
                }
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_screen);
        // Interstitials show on opening counts 3, 5, 7 and so on. They never show on the first
        // opening, and even counts are handled in onBackPressed.
        screenOpenCount++;
        if (screenOpenCount % 2 == 1 && screenOpenCount != 1) {
            if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
                loadFbInterstitial();
            } else if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                admobInterstitial.show();
                loadAdmobInterstitial();
            }
        }

        adContainer = (ViewGroup) findViewById(R.id.adContainer);
        // Set before the native ad branch below, which chooses between a banner layout and
        // setupNativeAd.
        adHeightType = NativeAdView.Type.HEIGHT_300;

        // With no loaded native ad, the container is cleared and a banner layout inflated into it.
        // adContainer is used without a null check at the addView call, so the layout must contain
        // it.
        if (fbNativeAd == null || !fbNativeAd.isAdLoaded()) {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }

            View adView = getLayoutInflater().inflate(R.layout.admobview, null);
            adContainer.addView(adView);
            loadPublisherBanner(200);
        } else {
            setupNativeAd();
        }
        showIconAd();
        fullscreenAd = new FullscreenAd(this, "YOUR_FULLSCREEN_AD_ID", FullscreenAd.ADTYPE_MOREAPP);
        Log.d("check", "finalscreen finalBitmap " + bitmap);
        hideAnimation = new AlphaAnimation(0.0f, 0.0f);
        hideAnimation.setDuration(0);
        hideAnimation.setFillAfter(true);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        findViewById(R.id.fb).setOnClickListener(shareClickListener);
        findViewById(R.id.whatsapp).setOnClickListener(shareClickListener);
        findViewById(R.id.instagram).setOnClickListener(shareClickListener);
        findViewById(R.id.others).setOnClickListener(shareClickListener);
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        findViewById(R.id.prev).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.more_apps).setOnClickListener(this);
        findViewById(R.id.relative_main).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        sharer = new ShareHelper(this);
        shareText = "https://play.google.com/store/apps/details?id=" + getPackageName();

        // Completes the save directory as storage root, app name, slash. fileName is fixed once
        // here, so every later save on this screen overwrites the same timestamped PNG.
        saveDirectory += getResources().getString(R.string.app_name) + "/";
        fileName = System.currentTimeMillis() + ".png";
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The result comes from a static holder rather than the intent. When the holder is empty
        // the screen closes at once, and the save button is never wired.
        bitmap = SharedBitmapHolder.resultBitmap;
        if (bitmap == null) {
            finish();
            return;
        }
        // Scaled to its own width and height, so the thumbnail keeps the source's size.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        imageView.setImageBitmap(scaledBitmap);
        findViewById(R.id.saveImgView).setOnClickListener(this);
    }

    /**
     * Order of checks: an open rate dialog closes along with the screen. Otherwise, on count 2
     * with no rating yet, the rate dialog is shown. On even counts from 4 up, an interstitial is
     * shown if one is loaded. For example, count 2 unrated shows the dialog, count 4 shows an ad,
     * and count 3 just finishes.
     */
    public void onBackPressed() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            finish();
        } else if (screenOpenCount != 2 || RateApp.isRated(this)) {
            // Count 2 only reaches here once the app is rated, and it finishes like odd counts
            // without an ad.
            if (screenOpenCount == 2 || screenOpenCount % 2 != 0) {
                finish();
                return;
            }
            if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
                loadFbInterstitial();
            } else if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                admobInterstitial.show();
                loadAdmobInterstitial();
            }
            finish();
        } else {
            // The dialog overrides its own back handling, so backing out of the dialog also
            // finishes this screen.
            dialog = new Dialog(this) {
                public void onBackPressed() {
                    super.onBackPressed();
                    finish();
                }
            };
            dialog.setContentView(R.layout.ratedialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.findViewById(R.id.notgood).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            Button rate = (Button) dialog.findViewById(R.id.ratebtn);
            rate.setTextColor(THEME_COLOR);
            rate.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    RateApp.redirectToApp(FinalScreen.this);
                    // Opens the store page through RateApp and records the rating before closing.
                    RateApp.rated(FinalScreen.this, true);
                    dialog.dismiss();
                    finish();
                }
            });
            // With outside touches disabled, only the three buttons or back can close the dialog,
            // and each of them finishes the screen.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Returns true only when compress reports success and the stream closes without error. Any
     * exception is printed and leaves false. An unmounted storage state shows a toast and also
     * returns false, without touching the file system.
     */
    final boolean saveBitmap(Bitmap bitmap) {
        boolean success = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File saveDir = new File(saveDirectory);
            // If the folder cannot be created, opening the stream throws FileNotFoundException,
            // which is caught below and yields false.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            try {
                FileOutputStream fout = new FileOutputStream(saveDirectory + fileName);
                boolean success2 = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
                fout.close();
                success = success2;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Please insert SD Card", Toast.LENGTH_LONG).show();

        }
        return success;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView:
                // Zoom the thumbnail into the full-size expanded image
                Rect startBounds = new Rect();
                Rect finalBounds = new Rect();
                Point globalOffset = new Point();
                Bitmap original = SharedBitmapHolder.resultBitmap;
                // Only one zoom runs at a time. Cancelling fires the cancel listener, which clears
                // runningAnimator before the new set replaces it.
                if (runningAnimator != null) {
                    runningAnimator.cancel();
                }
                final ImageView expandedImage = (ImageView) findViewById(R.id.expanded_image);
                expandedImage.setImageBitmap(original);
                imageView.getGlobalVisibleRect(startBounds);
                findViewById(R.id.relative_main).getGlobalVisibleRect(finalBounds, globalOffset);
                // Global screen coordinates minus the container's offset give positions relative
                // to the container, in the same space as the expanded view's X and Y.
                startBounds.offset(-globalOffset.x, -globalOffset.y);
                finalBounds.offset(-globalOffset.x, -globalOffset.y);
                float startScale;
                // Whichever side is relatively shorter sets the scale, and the other side of the
                // start rectangle grows evenly. Example: a 200x200 thumbnail and a 1000x2000
                // container give ratios 1 and 0.5, so the else branch runs. startScale is 200/1000
                // = 0.2, deltaHeight is (2000*0.2-200)/2 = 100, and the start rectangle becomes
                // 200x400.
                if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
                    startScale = (float) startBounds.height() / finalBounds.height();
                    float deltaWidth = (finalBounds.width() * startScale - startBounds.width()) / 2.0f;
                    startBounds.left = (int) (startBounds.left - deltaWidth);
                    startBounds.right = (int) (deltaWidth + startBounds.right);
                } else {
                    startScale = (float) startBounds.width() / finalBounds.width();
                    float deltaHeight = (finalBounds.height() * startScale - startBounds.height()) / 2.0f;
                    startBounds.top = (int) (startBounds.top - deltaHeight);
                    startBounds.bottom = (int) (deltaHeight + startBounds.bottom);
                }
                // Before Honeycomb, view alpha is unavailable, so a zero-duration alpha animation
                // with fill-after hides the thumbnail instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    imageView.startAnimation(hideAnimation);
                } else {
                    imageView.setAlpha(0.0f);
                }
                expandedImage.setVisibility(View.VISIBLE);
                // With the pivot at the top-left corner, scaling keeps the view's X and Y on the
                // rectangle's left and top edges, matching the translated positions.
                expandedImage.setPivotX(0.0f);
                expandedImage.setPivotY(0.0f);
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(expandedImage, View.X, startBounds.left, finalBounds.left)).with(ObjectAnimator.ofFloat(expandedImage, View.Y, startBounds.top, finalBounds.top)).with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, startScale, 1.0f)).with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, startScale, 1.0f));
                set.setDuration(shortAnimTime);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    public final void onAnimationEnd(Animator animation) {
                        runningAnimator = null;
                    }

                    public final void onAnimationCancel(Animator animation) {
                        runningAnimator = null;
                    }
                });
                set.start();
                runningAnimator = set;
                // Zooming out reuses the start bounds and scale captured by this zoom-in. The
                // single-value animators run from the view's current position and scale, so an
                // interrupted zoom-in reverses smoothly.
                expandedImage.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        if (runningAnimator != null) {
                            runningAnimator.cancel();
                        }
                        AnimatorSet zoomOut = new AnimatorSet();
                        zoomOut.play(ObjectAnimator.ofFloat(expandedImage, View.X, startBounds.left)).with(ObjectAnimator.ofFloat(expandedImage, View.Y, startBounds.top)).with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, startScale)).with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, startScale));
                        zoomOut.setDuration(shortAnimTime);
                        zoomOut.setInterpolator(new DecelerateInterpolator());
                        zoomOut.addListener(new AnimatorListenerAdapter() {
                            // Both end and cancel restore the thumbnail and hide the expanded
                            // view, so a cancelled zoom-out does not leave both images hidden or
                            // both shown.
                            public final void onAnimationEnd(Animator animation) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                    imageView.startAnimation(showAnimation);
                                } else {
                                    imageView.setAlpha(1.0f);
                                }
                                expandedImage.setVisibility(View.GONE);
                                runningAnimator = null;
                            }

                            public final void onAnimationCancel(Animator animation) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                    imageView.startAnimation(showAnimation);
                                } else {
                                    imageView.setAlpha(1.0f);
                                }
                                expandedImage.setVisibility(View.GONE);
                                runningAnimator = null;
                            }
                        });
                        zoomOut.start();
                        runningAnimator = zoomOut;
                    }
                });
                return;
            // Tapping the background closes the share menu.
            case R.id.relative_main:
                menuLayout.setVisibility(View.GONE);
                return;
            case R.id.rate:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));

                startActivity(intent);
                return;
            // Saves the image if not yet saved, then opens the share screen with the directory,
            // file name and file URI, whether or not saving worked.
            case R.id.share_linear:
                if (!imageSaved) {
                    imageSaved = saveBitmap(bitmap);

                }
                if (imageSaved) {
                    // The anonymous client connects in its initializer and scans the PNG once
                    // connected, so it shows up in the media library. It disconnects after the
                    // scan completes. No reference is kept here.
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        MediaScannerConnection scanner = new MediaScannerConnection(getApplicationContext(), this);

                        {
                            this.scanner.connect();
                        }

                        public final void onMediaScannerConnected() {
                            this.scanner.scanFile(saveDirectory + fileName, "image/png");
                        }

                        public final void onScanCompleted(String path, Uri uri) {
                            this.scanner.disconnect();
                        }
                    };
                } else {

                    Toast.makeText(this, "Could not save to temporary location...\nPlease insert SD card", Toast.LENGTH_SHORT).show();
                }
                Intent mainIntent = new Intent(this, ShareScreen.class);
                mainIntent.putExtra("LOCAL_PATH", saveDirectory);
                mainIntent.putExtra("FILE_NAME", fileName);
                mainIntent.putExtra("URI", Uri.fromFile(new File(saveDirectory, fileName)).toString());
                startActivity(mainIntent);
                return;
            case R.id.saveImgView:

                // This button checks whether the file exists rather than the imageSaved flag. A
                // file already written by a share button is not written again, and the toast still
                // shows.
                String filePath = saveDirectory + fileName;

                File file = new File(filePath);
                if (!file.exists()) {
                    imageSaved = saveBitmap(bitmap);
                    if (imageSaved) {
                        new MediaScannerConnection.MediaScannerConnectionClient() {
                            MediaScannerConnection scanner = new MediaScannerConnection(getApplicationContext(), this);
                            {
                                this.scanner.connect();
                            }
                            public final void onMediaScannerConnected() {
                                this.scanner.scanFile(saveDirectory + fileName, "image/png");
                            }
                            public final void onScanCompleted(String path, Uri uri) {
                                this.scanner.disconnect();
                            }
                        };
                    }
                }
                if (imageSaved) {


                    Toast.makeText(this, "Image Saved to SD Card in " + getResources().getString(R.string.app_name), Toast.LENGTH_LONG).show();

                }

                return;
            case R.id.more:
                // Toggles the share menu that the share buttons and background taps hide.
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    menuLayout.setVisibility(View.GONE);
                } else {
                    menuLayout.setVisibility(View.VISIBLE);
                }
                return;
            case R.id.prev:
                // Builds the same folder path as saveDirectory. listFiles returns null when the
                // path is not a directory or cannot be read, so both that and an empty folder show
                // the not-available toast.
                String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/";
                File photoDir = new File(filepath);
                File[] files = null;
                if (photoDir.isDirectory()) {
                    files = photoDir.listFiles();
                }
                if (files == null || files.length <= 0) {
                    Toast.makeText(this, "Photos Not Available", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    startActivity(new Intent(this, PhotoActivity.class));
                    return;
                }

        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // bitmap is the same object as SharedBitmapHolder.resultBitmap. It is recycled only when
        // the screen finishes, so a screen recreated after a configuration change still shows it,
        // and the holder is cleared with it.
        if (bitmap != null && !bitmap.isRecycled() && isFinishing()) {
            bitmap.recycle();
            bitmap = null;
            SharedBitmapHolder.resultBitmap = null;
        }
        System.gc();
        loadNativeAd(false);
    }
}
