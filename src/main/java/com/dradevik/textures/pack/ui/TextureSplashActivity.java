/*
 * Runs a full-screen splash that waits for AdHelper.fetchCrossAllAds before opening
 * SlidingActivity. initAdsData checks the network first. With a connection, it shows the progress
 * bar and starts the fetch; either callback, loaded or failed, hides the bar and moves on, so the
 * next screen opens whether the fetch succeeds or not. Without a connection, an error dialog is
 * shown and the splash stays until the activity is restarted, when the check runs again.
 * makeAdRequest separately stores a per-package integer from a JSON array into
 * TextureApplication.value.
 */
package com.dradevik.textures.pack.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.pridavan.me.AdCrossListener;
import com.pridavan.me.AdHelper;
import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.TextureApplication;
import com.dradevik.textures.pack.utils.DialogUtils;
import com.dradevik.textures.pack.utils.NetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextureSplashActivity extends AppCompatActivity {

    private SharedPreferences mSharedPreferences;
    private ProgressBar mProgressBar;
    private String jsonResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or Android throws, so the
        // title-bar removal and fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_texture_splash);
        mProgressBar = findViewById(R.id.pgbr);
        mProgressBar.setIndeterminate(false);
        initAdsData();
    }


    /**
     * @desc show progress dialog
     */
    public void showprogressdialog() {

        // isShown is true only when the bar and all its ancestors are visible, so the bar is made
        // visible only when it is currently not on screen.
        if (!mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.bringToFront();
            mProgressBar.setEnabled(true);
        }
    }

    /**
     * @desc hide progress dialog
     */
    public void hideProgressdialog() {

        if (mProgressBar.isShown()) {
            mProgressBar.setEnabled(false);
            // GONE, unlike INVISIBLE, also frees the bar's space in the layout.
            mProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the "value" entry matching this package from a JSON array.
     */
    private void makeAdRequest() {
        JsonArrayRequest jsObjRequest = new JsonArrayRequest(
                "",

                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray jsonResobj) {
                        try {
                            jsonResponse = "";
                            // Every object whose "id" matches the package name, ignoring case,
                            // overwrites TextureApplication.value. With duplicates the last match
                            // wins, and with no match the earlier value stays. An object lacking
                            // "id", or a match lacking "value", throws JSONException, which ends
                            // the loop but keeps any value already set.
                            for (int i = 0; i < jsonResobj.length(); i++) {
                                JSONObject json = (JSONObject) jsonResobj.get(i);
                                if (json.getString("id").equalsIgnoreCase(getPackageName())) {
                                    TextureApplication.value = json.getInt("value");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Volley", "Error: " + error.getMessage());
                    }
                }
        );

        // Each attempt times out after 20 * 1000 = 20000 ms, and 0 retries means a single attempt;
        // on failure the error listener only logs.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        TextureApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    public void moveToAddonActivity() {
        Intent intent = new Intent(TextureSplashActivity.this, SlidingActivity.class);
        startActivity(intent);
        // Finishing the splash keeps it off the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the activity runs the connection check and ad fetch again, giving a
        // device that was offline another try.
        initAdsData();
    }

    private void initAdsData() {
        if (NetUtils.isNetExists(this)) {
            showprogressdialog();
            AdHelper.getInstance().fetchCrossAllAds(getApplicationContext(),
                    "https://cdn.example/Ads/NativeCrossContent/AdApps.json", 1, new AdCrossListener() {
                        @Override
                        public void onAdloaded() {
                            hideProgressdialog();
                            moveToAddonActivity();
                        }

                        @Override
                        public void onAdFailed() {
                            hideProgressdialog();
                            moveToAddonActivity();
                        }
                    });
        } else {
            DialogUtils.dialogError(TextureSplashActivity.this, getString(R.string.net_error_msg),
                    getString(R.string.app_network_error_msg), "OK");
        }
    }

}
