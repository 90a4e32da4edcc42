/*
 * Builds alert dialogs for network errors, store-install prompts for two fixed package ids and a
 * custom app-rating dialog. Each path that opens the store first checks NetUtils.isNetExists and
 * otherwise falls back to dialogError with an "OK" button. That button sends the user to Wi-Fi
 * settings. Callers must pass an Activity as the Context on that path.
 */
package com.dradevik.textures.pack.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradevik.textures.pack.R;

public class DialogUtils  {

    /**
     * When the button title equals "OK" ignoring case, clicking casts the context to Activity and
     * opens Wi-Fi settings, so a non-Activity context throws ClassCastException there; any other
     * title only dismisses the dialog.
     */
    public static void dialogError(final Context context, String titleError, String message, final String buttonTitle) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setMessage(message);
        alertDialog.setTitle(titleError);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonTitle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if(buttonTitle .equalsIgnoreCase("OK") )
                            ((Activity) context).startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                         dialog.dismiss();

                    }
                });

        alertDialog.show();
    }
    public static void dialogInstallMCPE(final Context context, String titleError, String message, final String buttonTitle) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setMessage(message);
        alertDialog.setTitle(titleError);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonTitle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The package id carries an "&hl=en" suffix, which installApp appends raw,
                        // so it ends up as an extra query parameter on the market URI.
                        installApp(context,"com.mojang.minecraftpe&hl=en");
                        dialog.dismiss();

                    }
                });

        alertDialog.show();
    }
    /**
     * Same as dialogInstallMCPE, but it targets a different fixed package id with the same
     * "&hl=en" suffix.
     */
    public static void dialogInstallBl(final Context context, String titleError, String message, final String buttonTitle) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setMessage(message);
        alertDialog.setTitle(titleError);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonTitle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        installApp(context,"net.zhuoweizhang.mcpelauncher&hl=en");
                        dialog.dismiss();

                    }
                });

        alertDialog.show();
    }
    public static void installApp(Context context,String url){
        if (NetUtils.isNetExists(context)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
            context.startActivity(browserIntent);
        } else {
            dialogError(context, context.getString(R.string.net_error_msg), context.getString(R.string.app_network_error_msg),  "OK");
        }
    }
    public static void dialogAppRating(final Context context, String title, String desc, final SharedPreferences sharedPreferences) {

        final Dialog dialog = new Dialog(context);
        // The content view must be set before the findViewById calls below, which would otherwise
        // return null and fail on setText.
        dialog.setContentView( R.layout.rating_d);

        TextView d_title = dialog.findViewById(R.id.title);
        TextView d_desc = dialog.findViewById(R.id.desc);

        Button rateUs = dialog.findViewById(R.id.btn_d_rate_us_mm);
        Button cancel = dialog.findViewById(R.id.btn_d_cancel_mm);
        cancel.setText(context.getString(R.string.cancel));

        d_title.setText(title);
        d_desc.setText(desc);

        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked here and again inside CommonUtils.rateUs. Both branches
                // dismiss this dialog before the store or the error dialog opens.
                if (NetUtils.isNetExists(context)) {
                    dialog.dismiss();
                    CommonUtils.rateUs(context, sharedPreferences);

                } else {
                    dialog.dismiss();
                    DialogUtils.dialogError(context, context.getString(R.string.net_error_msg), context.getString(R.string.app_network_error_msg), "OK");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    public static void showNetworkErrorDialog( Context context) {
        // Passes English literals rather than string resources. Because the button title is "OK",
        // its click opens Wi-Fi settings.
        DialogUtils.dialogError(context, "Network Error", "Turn WiFi ON and Retry", "OK");
    }
}
