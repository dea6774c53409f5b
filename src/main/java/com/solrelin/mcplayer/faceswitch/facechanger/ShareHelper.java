/*
 * Builds Android send intents that share an image, or text alone, either through a chooser listing
 * the apps that accept images or with one of four fixed social apps. The helper keeps the Context
 * it was built with and uses it for package lookups, string resources, starting activities and
 * toasts. shareToApp first checks that the target's package exists via isInstalled and shows a
 * toast otherwise. Exceptions in either share path are logged or printed and never rethrown.
 */
package com.solrelin.mcplayer.faceswitch.facechanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareHelper {
    /**
     * Used for every package query, string lookup, activity start and toast.
     */
    Context context;

    /**
     * Each constant is mapped to a package name in both isInstalled and shareToApp, so a new
     * constant needs a case in both switches.
     */
    public enum ShareTarget {
        FACEBOOK,
        GOOGLE_PLUS,
        WHATS_APP,
        INSTAGRAM
    }

    public ShareHelper(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns true when the package manager finds the package; an unknown package throws
     * NameNotFoundException, which becomes false.
     */
    private boolean isInstalled(ShareTarget target) {
        try {
            String packageName = null;
            switch (target) {
                case FACEBOOK:
                    packageName = "com.facebook.katana";
                    break;
                case GOOGLE_PLUS:
                    packageName = "com.google.android.apps.plus";
                    break;
                case WHATS_APP:
                    packageName = "com.whatsapp";
                    break;
                case INSTAGRAM:
                    packageName = "com.instagram.android";
                    break;
            }
            if (this.context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressLint({"DefaultLocale"})
    public final void shareImage(String caption, File filePath) {
        String shareBody = ("Share amazing photos using " + this.context.getString(R.string.app_name) + "\n") + caption;
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Lists every activity that accepts a generic image send; if the list is empty,
            // nothing is started and the method returns silently.
            List<ResolveInfo> resInfos = this.context.getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfos.isEmpty()) {
                // One intent per resolved activity, pinned to its package, each carrying the same
                // subject, text and file.
                for (ResolveInfo info : resInfos) {
                    Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                    targetedShareIntent.setType("image/*");
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, this.context.getString(R.string.app_name));
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
                    targetedShareIntent.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
                // The first intent becomes the chooser's main target and the rest are passed as
                // extra initial intents; with three matching apps, one goes in directly and two go
                // in the array. The isEmpty check above ensures remove(0) has an element.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                this.context.startActivity(chooserIntent);
            }
        } catch (Exception e) {
            Log.v("VM", "Exception while sending image on" + this.context.getString(R.string.app_name) + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    public final void shareToApp(String subject, String body, File filePath, ShareTarget target) {
        Log.d("shareapp", "start method filePath " + filePath);
        // When the target is not installed, control falls through to the toast at the end.
        if (isInstalled(target)) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                switch (target) {
                    case FACEBOOK:
                        Log.d("shareapp", "start method");
                        intent.setPackage("com.facebook.katana");
                        break;
                    case GOOGLE_PLUS:
                        intent.setPackage("com.google.android.apps.plus");
                        break;
                    case WHATS_APP:
                        intent.setPackage("com.whatsapp");
                        break;
                    case INSTAGRAM:
                        intent.setPackage("com.instagram.android");
                        break;
                }
                // Without a file, only text is sent as text/plain; with a file, it is attached as
                // the stream with an image type.
                if (filePath != null) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
                } else {
                    intent.setType("text/plain");
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, ("Share amazing photos using " + this.context.getString(R.string.app_name) + "\n") + body);
                // The chooser title depends on whether a file is attached: "Share" with one,
                // "Share Text" without.
                this.context.startActivity(Intent.createChooser(intent, filePath != null ? "Share" : "Share Text"));
                // Returning here skips the toast, and the catch also returns, so a failed share
                // shows no toast.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        Toast.makeText(this.context, "App not available", Toast.LENGTH_LONG).show();
    }
}
