/*
 * Calls CommonUtils and DialogUtils directly on a bare activity with its default shared
 * preferences. Cancelling the rating dialog, or rating while offline, must leave rating enabled.
 * The error dialogs' neutral button must open Wi-Fi settings for the Wi-Fi message and do nothing
 * for another message. The install dialog must open the launcher's store page. The small-icon
 * helper must rewrite an image URL.
 */
package com.dradevik.textures.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dradevik.textures.pack.utils.CommonUtils;
import com.dradevik.textures.pack.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** CommonUtils and DialogUtils: the rating flag, the store and the error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RatingHelpersTest {
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * The neutral button's action is run, then the looper is idled so any activity it starts is
     * recorded before the test reads it.
     */
    private void pressButton() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRatingPromptTurnsRatingOffOnlyWhenTheStoreOpens() {
        DialogUtils.dialogAppRating(activity, "Rate us", "Please rate", prefs);
        // The rating dialog uses its own layout, so its cancel button is found by id on the latest
        // dialog rather than as an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_d_cancel_mm).performClick();
        assertTrue(CommonUtils.isRatingEnabled(prefs));

        TestUtil.goOffline();
        CommonUtils.rateUs(activity, prefs);
        // Offline, rateUs keeps rating on and shows the network-error message instead of starting
        // the store.
        assertTrue(CommonUtils.isRatingEnabled(prefs));
        assertEquals(activity.getString(R.string.app_network_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theDialogButtonsOpenWifiSettingsOrTheLaunchersStorePage() {
        DialogUtils.dialogError(activity, "Error", "Turn WiFi ON and Retry", "OK");
        pressButton();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        DialogUtils.dialogError(activity, "Error", "Something failed", "Close");
        pressButton();
        // The same dialog with another message and another button label starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        DialogUtils.dialogInstallBl(activity, "Error", "Install the launcher", "GO");
        pressButton();
        // The install dialog's button opens the launcher's store page with an English-language
        // parameter.
        assertEquals("market://details?id=" + TestUtil.LAUNCHER + "&hl=en", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAdsSmallIconIsItsImageWithASuffix() {
        // The suffix "_s" goes before the extension and the extension becomes png: alpha.jpg
        // becomes alpha_s.png.
        assertEquals("http://localhost:8765/alpha_s.png", CommonUtils.getSmallIconUrl("http://localhost:8765/alpha.jpg"));
    }
}
