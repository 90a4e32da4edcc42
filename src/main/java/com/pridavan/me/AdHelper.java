/*
 * Downloads a JSON array of entries with Volley and reads the "enabled" flag of the entry whose
 * "id" equals the host app's package name. Only when that flag is 1 does it turn other entries
 * that are not installed and have "value" 1 into AdObjects. The resulting list is written as Gson
 * JSON to the private "AdList" preferences file and mirrored in adsList, which getAdObject reads
 * by position. fetchPridaVan instead takes a limited number of entries starting from a "CurrentAd"
 * cursor kept in default preferences, so repeated fetches rotate through the feed. Each fetch
 * reports once through its AdCrossListener, after the list has been saved.
 */
package com.pridavan.me;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHelper {

    /**
     * Index into the response array where fetchPridaVan's rotation resumes; loaded from and saved
     * to the "CurrentAd" preference.
     */
    private int currentAd=0;
    /**
     * Host app's "enabled" flag from the feed; -1 until a response contains the host's own id, and
     * it keeps the last value seen when a later response lacks that entry.
     */
    int cpAdEnabled = -1;
    private SharedPreferences mSharedPreferences;
    private AdCrossListener adcrossListener;
    /**
     * Set to 1 once the scan in fetchPridaVan has wrapped. Each fetchPridaVan call clears it, so the
     * wrap happens at most once per fetch.
     */
    private int wrapCount =0;
    private int no_of_ads=-1;
    /**
     * In-memory copy of the saved list; null until saveAdsList or getAdObject fills it.
     */
    ArrayList<AdObject> adsList=null;

    /**
     * Shared instance created lazily by getInstance; its cursor and cached list are common to
     * every caller.
     */
    static AdHelper instance;
    /**
     * Set by each fetch; getRequestQueue and the response handlers read it, so a fetch must run
     * before the queue is first needed.
     */
    static Context mContext;
    private RequestQueue mVolleyRQ;
    public static final String TAG = "AdHelper";

    public static AdHelper getInstance() {
        if (instance == null) instance = new AdHelper();
        return instance;
    }

    /**
     * Collects every qualifying entry in feed order; noOfAds does not limit the count here, and
     * the loaded cursor is not used for selection.
     */
    public void fetchCrossAllAds(final Context context, String baseUrl, int noOfAds, final AdCrossListener adcrossListener) {
        no_of_ads=noOfAds;
        mContext=context;
        this.adcrossListener=adcrossListener;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        currentAd=mSharedPreferences.getInt("CurrentAd",0);
        final ArrayList<AdObject> mdata = new ArrayList<>();
        JsonArrayRequest req = new JsonArrayRequest(baseUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try
                        {
                            // This first pass finds the host's own entry, so the enabled flag is
                            // known before any entry is collected, wherever that entry sits in the
                            // feed.
                            for(int i=0;i<response.length();i++) {
                                JSONObject json_obj = (JSONObject) response.get(i);
                                if(json_obj.getString("id").equalsIgnoreCase(mContext.getPackageName()))
                                    cpAdEnabled=json_obj.getInt("enabled");
                            }
                            if(cpAdEnabled==1){
                                for(int i=0;i<response.length();i++){
                                    JSONObject json_obj=(JSONObject)response.get(i);
                                    // The host's own entry is never offered as an ad; id
                                    // comparisons ignore case in both passes.
                                    if(!json_obj.getString("id").equalsIgnoreCase(mContext.getPackageName())){
                                        if(!isAppInstalled(mContext,json_obj.getString("id")))
                                            if(json_obj.getInt("value")==1){
                                                AdObject o = new AdObject(json_obj.getString("id"), json_obj.getString("name"), json_obj.getString("image_url"), String.valueOf(json_obj.getInt("value")),json_obj.getString("desc"));
                                                mdata.add(o);
                                            }
                                    }

                                }
                            }
                            // An empty result restarts fetchPridaVan's rotation from index 0 on
                            // its next run.
                            if (mdata.isEmpty())
                                mSharedPreferences.edit().putInt("CurrentAd",0).apply();

                            // Saving comes before onAdloaded so a listener calling getAdObject
                            // sees the new list; an empty list is saved too, replacing older ads.
                            saveAdsList(mContext,mdata);
                            adcrossListener.onAdloaded();
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                            adcrossListener.onAdFailed();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors also end in onAdFailed, with no retry because the policy
                // allows zero retries.
                VolleyLog.d("Volley", "Error: " + error.getMessage());
                adcrossListener.onAdFailed();
            }
        });
        // 20000 ms timeout and zero retries, so a slow server fails once instead of being
        // re-requested.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        addToRequestQueue(req);
    }

    /**
     * Picks up to noOfAds entries, one per outer pass, starting at the saved cursor and moving it
     * past each pick, so consecutive calls show different ads; noOfAds of 0 picks nothing, saves
     * an empty list and resets the cursor to 0.
     */
    public void fetchPridaVan(final Context context, String baseUrl, int noOfAds, final AdCrossListener adcrossListener) {
        no_of_ads=noOfAds;
        mContext=context;
        this.adcrossListener=adcrossListener;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        currentAd=mSharedPreferences.getInt("CurrentAd",0);
        wrapCount=0;
        final ArrayList<AdObject> mdata = new ArrayList<>();
        JsonArrayRequest req = new JsonArrayRequest(baseUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try
                         {
                             // A cursor equal to the feed length, left by a pick of the last
                             // entry, points past the end, so it restarts at 0.
                             if (currentAd == response.length())
                                 currentAd = 0;
                            for(int i=0;i<response.length();i++) {
                                        JSONObject json_obj = (JSONObject) response.get(i);
                                        if(json_obj.getString("id").equalsIgnoreCase(mContext.getPackageName()))
                                            cpAdEnabled=json_obj.getInt("enabled");
                                    }
                            if(cpAdEnabled==1) {

                                // Each outer pass adds at most one ad; with fewer qualifying
                                // entries than noOfAds, the wrap lets a later pass pick an entry
                                // again, so the list can hold duplicates.
                                for(int j=0;j<noOfAds;j++) {
                                    // The scan and the cursor move together: only the index equal
                                    // to currentAd is examined, and each rejection bumps currentAd
                                    // so the next index is examined next.
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject json_obj = (JSONObject) response.get(i);
                                        // Example: length 5, cursor 3, entry 3 installed, entry 4
                                        // qualifying: i=3 rejects and sets 4, i=4 adds entry 4 and
                                        // stores 5, and the check after the scan resets the cursor
                                        // to 0.
                                        if (i == currentAd) {
                                            if (!json_obj.getString("id").equalsIgnoreCase(mContext.getPackageName())) {
                                                if (!isAppInstalled(mContext, json_obj.getString("id"))) {
                                                    if (json_obj.getInt("value") == 1) {
                                                        AdObject o = new AdObject(json_obj.getString("id"), json_obj.getString("name"), json_obj.getString("image_url"), String.valueOf(json_obj.getInt("value")), json_obj.getString("desc"));
                                                        mdata.add(o);
                                                        // Only hits are persisted, so entries skipped after
                                                        // the last hit are not recorded and the next fetch
                                                        // checks them again.
                                                        mSharedPreferences.edit().putInt("CurrentAd", currentAd + 1).apply();
                                                        currentAd = currentAd + 1;
                                                        // Ends the scan after one pick, leaving currentAd on
                                                        // the following entry for the next outer pass.
                                                        break;
                                                    } else{
                                                        ++currentAd;
                                                    }
                                                } else {
                                                    ++currentAd;
                                                }
                                            }else{
                                                ++currentAd;
                                            }
                                        }
                                        // Example: with length 5, once currentAd passes the
                                        // last index 4 it resets to 0, and i=-1 becomes 0 after
                                        // the loop increment, restarting the scan.
                                        if (currentAd >= response.length() && wrapCount==0) {
                                            wrapCount = 1;
                                            currentAd = 0;
                                            i=-1;
                                        }
                                    }
                                    // After a pick of the last entry, or once the scan ends with
                                    // the wrap spent, the next pass starts from 0.
                                    if(currentAd>=response.length())
                                        currentAd=0;
                                }
                            }
                            // When every entry was rejected, the stored cursor goes back to 0 even
                            // if the in-memory cursor moved.
                            if (mdata.isEmpty())
                                mSharedPreferences.edit().putInt("CurrentAd",0).apply();

                            saveAdsList(mContext,mdata);
                            adcrossListener.onAdloaded();
                        }catch(JSONException e)
                        {
                            // An exception partway through can leave an advanced cursor already
                            // saved while no list is saved.
                            e.printStackTrace();
                            adcrossListener.onAdFailed();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Volley", "Error: " + error.getMessage());
                adcrossListener.onAdFailed();
            }
        });
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        addToRequestQueue(req);

    }

    /**
     * A package counts as installed only when it exists and its sourceDir equals publicSourceDir
     * ignoring case; an unknown package yields false, so its ad stays eligible.
     */
    private boolean isAppInstalled(Context context,String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed=false;
        try
            {
                ApplicationInfo info=pm.getApplicationInfo(packagename,0);
                app_installed = info.sourceDir.equalsIgnoreCase(info.publicSourceDir);
                return app_installed;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return app_installed;
            }
     }

    /**
     * Adding request to request queue
     */
    private <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Cancels queued requests carrying the tag; does nothing before the queue exists. Both fetches
     * use TAG, so passing TAG cancels either.
     */
    private void cancelPendingRequests(Object tag) {
        if (mVolleyRQ != null) {
            mVolleyRQ.cancelAll(tag);
        }
    }

    /**
     * Tagging every fetch with TAG lets cancelPendingRequests target them as a group.
     */
    private <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Built once from mContext on first use and reused by later fetches.
     */
    private RequestQueue getRequestQueue() {

        if (mVolleyRQ == null) {
            mVolleyRQ = Volley.newRequestQueue(mContext);
        }

        return mVolleyRQ;
    }

    /**
     * adsList is read after the new list is committed, so getAdObject serves the list just stored.
     */
    public void saveAdsList(Context context, ArrayList<AdObject> ads_list) {
        adsList = new ArrayList<>();
        SharedPreferences mPrefs = context.getSharedPreferences("AdList", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        if (ads_list!=null && ads_list.size()>0) {
            Gson gson = new Gson();
            String json = gson.toJson(ads_list);
            prefsEditor.putString("myJson", json);
        }
        else{
            // An empty string marks no ads; getSavedAdsList turns it back into an empty list
            // without parsing.
            prefsEditor.putString("myJson", "");
        }

        // commit finishes the write before getSavedAdsList reads the same file back.
        prefsEditor.commit();
        adsList=getSavedAdsList(context);
    }

    /**
     * JSON keys are AdObject's field names, so renaming those fields leaves previously saved lists
     * without values.
     */
    public ArrayList<AdObject> getSavedAdsList(Context context) {
        ArrayList<AdObject> ads_list;

        SharedPreferences mPrefs = context.getSharedPreferences("AdList",Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("myJson", "");
        // A missing key and the empty marker both give an empty list, never null.
        if (json.isEmpty())
            ads_list = new ArrayList<>();
        else {
            // TypeToken keeps the element type so Gson builds AdObjects rather than generic maps.
            Type type = new TypeToken<ArrayList<AdObject>>() {}.getType();
            ads_list = gson.fromJson(json, type);
        }
        return ads_list;
    }


    /**
     * Wraps positions past the end: with 3 ads, position 7 gives 7 % 3 = 1; negative positions are
     * passed unchanged; null when nothing is stored.
     */
    public AdObject getAdObject(Context context, int position){
        // A missing or empty cache is reloaded from preferences, so ads saved earlier are served
        // without a new fetch.
        if (adsList==null || adsList.size()<1){
            adsList = getSavedAdsList(context);
        }
        if (adsList.size()>0) {
            if (position>=adsList.size()){
                position = position%adsList.size();
            }
            return adsList.get(position);
        }
        else
            return null;
    }
}
