/*
 * Static helpers that send the user to this app's store page to rate it, keep a "rating" flag in
 * shared preferences, derive a small-icon URL and check whether a package has a launchable
 * activity. rateUs clears the flag before opening the store, so isRatingEnabled returns false from
 * then on; without a network it shows DialogUtils.dialogError instead.
 */
package com.dradevik.textures.pack.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dradevik.textures.pack.R;

import java.util.List;

public class CommonUtils {
    public static final String SOUNDS_URL = "";
    public static final String SCRIPT_TEXTURE = "";

    public static void rateUs(Context context, SharedPreferences sharedPreferences) {
        if (NetUtils.isNetExists(context)) {
            setRatingValue(false, sharedPreferences);
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(rateIntent);
        } else {
            DialogUtils.dialogError(context, context.getString(R.string.net_error_msg), context.getString(R.string.app_network_error_msg), "OK");
        }

    }

    /**
     * Drops the last four characters and appends "_s.png", e.g. "img/a.png" becomes "img/a_s.png";
     * a string shorter than four characters throws StringIndexOutOfBoundsException.
     */
    public static String getSmallIconUrl(String s) {
        return s.substring(0, s.length() - 4) + "_s.png";
    }

    public static void setRatingValue(boolean state, SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("rating", state);
        editor.apply();
    }

    public static boolean isRatingEnabled(SharedPreferences sharedPreferences) {
        // Defaults to true, so the prompt counts as enabled until setRatingValue(false) has been
        // stored.
        return sharedPreferences.getBoolean("rating", true);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // This is null when the package is not installed or has no launcher activity, which makes
        // the method return false.
        Intent appStartIntent = pm.getLaunchIntentForPackage(packageName);
        if (null != appStartIntent) {
            List<ResolveInfo> infos = pm.queryIntentActivities(appStartIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.size() > 0) {
                return true;
            }
        }
        return false;
    }


}
