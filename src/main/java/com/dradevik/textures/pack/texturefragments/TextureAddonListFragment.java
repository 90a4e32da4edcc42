/*
 * Shows the add-on catalogue as a one-column list. onCreateView shows a spinner and starts an
 * AsyncTask that reads add-on entries from a bundled JSON asset; its onPostExecute builds the
 * adapter, may insert one promo ad, and wires item clicks. A click stores mCurrentItemPosition and
 * then offers a rating dialog, shows or waits for an interstitial, or goes straight to the details
 * screen. moveToNextActivity, onAdFinished and the EventBus event all open details for that stored
 * position. A second asset with per-add-on detail text is parsed through the Handler in onCreate
 * and looked up by add-on id, while the shared "rating" preference decides whether the rating and
 * ad gates apply.
 */
package com.dradevik.textures.pack.texturefragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridavan.me.AdHelper;
import com.pridavan.me.AdObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.TextureApplication;
import com.dradevik.textures.pack.texturecommons.AddonEvent;
import com.dradevik.textures.pack.texturecommons.AddonObject;
import com.dradevik.textures.pack.texturecommons.CustomRecyclerView;
import com.dradevik.textures.pack.texturecommons.DescriptionObject;
import com.dradevik.textures.pack.texturecommons.RecyclerViewClickTool;
import com.dradevik.textures.pack.texturecommons.Textures;
import com.dradevik.textures.pack.texturefragments.adapters.TextureAddonListAdapter;
import com.dradevik.textures.pack.ui.TextureDetailsActivity;
import com.dradevik.textures.pack.utils.JsonUtils;
import com.dradevik.textures.pack.utils.adutils.AdsManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextureAddonListFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Holds AddonObject rows and, after initRVAddonList, possibly one AdObject at index 2, which
     * is why it is typed Object and clicks check instanceof. generateAddonList replaces it with a
     * new list each time.
     */
    private ArrayList<Object> mAddonsList;
    /**
     * Distinct type strings met while parsing; parsing only reaches it for entries whose type
     * matches "addon" ignoring case.
     */
    private ArrayList<String> AddonListTypes = new ArrayList<>();
    /**
     * Default preferences; their "rating" boolean, true when absent, gates both the rating dialog
     * and the interstitials.
     */
    private SharedPreferences mAddonSharedPreferences;
    private ProgressBar mSimplePregress;
    private ProgressDialog mMainProgressDialog;
    private Context mContext;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private StaggeredGridLayoutManager rvLayoutmanager;
    /**
     * The list from this instance's most recent onCreateView.
     */
    CustomRecyclerView myAddonListRV;

    /**
     * Scroll state of the list, kept in this field rather than in the Bundle, so it only carries
     * across view recreation within the same fragment instance.
     */
    Parcelable mParce;

    private AdObject adObject = null;
    private CountDownTimer mCountDownTimer;
    /**
     * Index into mAddonsList of the last clicked row, -1 until a click. moveToNextActivity reads
     * it later, possibly after an ad wait or an event.
     */
    private int mCurrentItemPosition = -1;
    private Handler mHandler;
    private boolean mCanShowRatdialog = true;
    /**
     * Detail entries indexed by add-on id; empty until the runnable posted by getDetailsList runs,
     * then replaced by Gson's parsed list.
     */
    private ArrayList<DescriptionObject> mDetailsList;
    private Runnable mRunnable;

    public static TextureAddonListFragment newInstance(String param1, String param2) {
        TextureAddonListFragment fragment = new TextureAddonListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Takes the first saved ad, or null when none are saved; only this one ad can ever be
        // inserted into the list.
        adObject = AdHelper.getInstance().getSavedAdsList(getContext()).size() > 0 ? AdHelper.getInstance().getSavedAdsList(getContext()).get(0) : null;
        mAddonSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mContext = getContext();
        // Created on the thread running onCreate, the main thread, so runnables posted to it run
        // there.
        mHandler = new Handler();

        mDetailsList = new ArrayList<>();
        getDetailsList();
    }

    public void generateAddonList() {
        // A fresh list is made before the task starts because doInBackground appends straight into
        // this field.
        mAddonsList = new ArrayList<>();
        new LoadAddonListJsonfromAssets().execute("jsonfiles/texture_MapsList.json");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        mParce = myAddonListRV.onSaveInstanceState();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        myAddonListRV.onRestoreInstanceState(mParce);
    }

    /**
     * Rate dismisses the dialog and, when online, calls getRatings; offline it shows the WiFi
     * alert instead. Cancel only dismisses and clears mCanShowRatdialog, leaving the "rating"
     * preference true, so a later click can show this dialog again.
     */
    public void dialogRateApp(Context mContext, String title, String desc) {
        final Dialog mDialogRate = new Dialog(mContext);
        mDialogRate.setContentView(R.layout.rating_d);
        TextView mTextTitle = mDialogRate.findViewById(R.id.title);
        TextView mTextDesc = mDialogRate.findViewById(R.id.desc);
        Button mBtDRate = mDialogRate.findViewById(R.id.btn_d_rate_us_mm);
        Button mBtDCancel = mDialogRate.findViewById(R.id.btn_d_cancel_mm);
        mBtDCancel.setText(getString(R.string.rd_cancel));
        mTextTitle.setText(title);
        mTextDesc.setText(desc);
        mBtDRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetAvailable()) {
                    mDialogRate.dismiss();
                    getRatings();
                } else {
                    mDialogRate.dismiss();
                    addonAlertDialog("Turn WiFi ON and Retry", "OK");
                }
            }
        });

        mBtDCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogRate.dismiss();
                mCanShowRatdialog = false;
            }
        });
        mDialogRate.show();
    }

    @SuppressLint("StaticFieldLeak")
    class LoadAddonListJsonfromAssets extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and fills mAddonsList in place; it returns null because
         * onPostExecute reads the field, not the result.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONArray addonListArr = new JSONArray(JsonUtils.getJsonObjectList(params[0], mContext));
                // Entries are parsed only when the array has at least one element. An empty file
                // leaves mAddonsList empty.
                if (addonListArr.length() > 0)
                    for (int i = 0; i < addonListArr.length(); i++) {
                        JSONObject jsonObject = addonListArr.getJSONObject(i);
                        // Only entries whose type is "addon", in any letter case, become rows; all
                        // others are skipped.
                        if (jsonObject.getString("type").equalsIgnoreCase("addon")) {
                            ArrayList<String> urllist = new ArrayList<>();
                            JSONArray urlArray = jsonObject.getJSONArray("url_rp");
                            for (int j = 0; j < urlArray.length(); j++) {
                                urllist.add(urlArray.getString(j));
                            }

                            ArrayList<Textures> texturesList = new ArrayList<>();
                            JSONArray texturesArray = jsonObject.getJSONArray("rp_names");
                            for (int j = 0; j < texturesArray.length(); j++) {
                                // Each rp_names element supplies one name and colour pair, kept in
                                // array order.
                                texturesList.add(new Textures(texturesArray.getJSONObject(j).getString("name"), texturesArray.getJSONObject(j).getString("color")));
                            }

                            if (!AddonListTypes.contains(jsonObject.getString("type"))) {
                                AddonListTypes.add(jsonObject.getString("type"));
                            }
                            // thumb is a drawable resource name resolved at runtime with
                            // getIdentifier, which yields 0 when no drawable has that name.
                            AddonObject addOnObj = new AddonObject(jsonObject.getInt("id"), jsonObject.getString("name"), jsonObject.getString("type"), mContext.getResources().getIdentifier(jsonObject.getString("thumb"), "drawable", mContext.getPackageName()), jsonObject.getString("url_bp"), urllist, jsonObject.getString("short_desc"), texturesList, jsonObject.getString("extra_guide"));
                            // The literal "0" means no extra icon and is stored as resource id 0;
                            // any other value is looked up as a drawable name.
                            if (jsonObject.getString("icon_other").equalsIgnoreCase("0")) {
                                addOnObj.setAddonExtraIcon(0);
                            } else {
                                addOnObj.setAddonExtraIcon(mContext.getResources().getIdentifier(jsonObject.getString("icon_other"), "drawable", mContext.getPackageName()));
                            }
                            mAddonsList.add(addOnObj);
                        }
                    }
            } catch (JSONException e) {
                // A missing key or wrong type stops parsing at that entry; entries added before
                // the error stay in the list and are still shown.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {
            Log.d("ANDRO_ASYNC", text[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the views are only touched here and not in
            // doInBackground.
            initRVAddonList();
        }
    }

    public void initRVAddonList() {
        if (mAddonsList.size() >= 2 && adObject != null && adObject.getAdCategory().equalsIgnoreCase("1")) {
            // The ad goes in at index 2 once at least two addons are in the list. For example,
            // with 5 addons the ad becomes the third of 6 rows.
            mAddonsList.add(2, adObject);
        }

        mSimplePregress.setVisibility(View.GONE);
        myAddonListRV.setVisibility(View.VISIBLE);
        // One span in the vertical direction, which gives a plain single-column list.
        rvLayoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        myAddonListRV.setLayoutManager(rvLayoutmanager);
        adapter = new TextureAddonListAdapter(getContext(), mAddonsList, new TextureAddonListAdapter.OnAdClickListner() {
            @Override
            public void onAdClicked(View v, int pos) {
                // pos is the adapter position of the ad row; the Play Store page for that ad's id
                // is opened.
                gotoApp(((AdObject) mAddonsList.get(pos)).getmAdId());
            }

            @Override
            public void onFavourteClick(int position, boolean add) {

            }
        });
        myAddonListRV.setAdapter(adapter);

        RecyclerViewClickTool rvClickTool = RecyclerViewClickTool.addTo(myAddonListRV);

        // Clicks on the ad row fail the instanceof check below and do nothing here; ad clicks go
        // through the adapter callback above.
        rvClickTool.setOnItemClickListener(new RecyclerViewClickTool.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                mCurrentItemPosition = position;
                if (mAddonsList.get(position) instanceof AddonObject) {
                    // The rating dialog appears when TextureApplication.currentAdNo is a multiple
                    // of 4 (0, 4, 8...), value is 1 and rating is still allowed; this branch opens
                    // neither an ad nor details.
                    if (TextureApplication.currentAdNo % 4 == 0 && TextureApplication.value == 1 && canRate()) {
                        dialogRateApp(getContext(), "Install Addon?", "Please Rate Us and give us feedback.");
                    } else if (canRate()) {
                        if (TextureApplication.manager.isAdLoaded()) {
                            TextureApplication.sCurrentTag = TextureApplication.CurrentTag.AddonTag;
                            TextureApplication.manager.showInterstitial();
                        } else if (TextureApplication.manager.isAdLoading()) {
                            waitforAdtoLoad();
                        } else if (AdsManager.myAdStatus == AdsManager.AdsState.STATE_IDL && !TextureApplication.manager.isAdLoading()) {
                            waitforAdtoLoad();
                        }
                    } else {
                        // Once the user has gone to rate, the preference is false, so clicks open
                        // details directly with no ad.
                        moveToNextActivity();
                    }
                }
            }
        });

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_texture_addon_list_mm, container, false);
        myAddonListRV = view.findViewById(R.id.rv_addon_list_mm);
        // Built with mContext from onCreate; it can't be cancelled, so it stays up for the whole
        // waitforAdtoLoad countdown.
        mMainProgressDialog = new ProgressDialog(mContext);
        mMainProgressDialog.setIndeterminate(false);
        mMainProgressDialog.setCancelable(false);
        mMainProgressDialog.setMessage(getString(R.string.addon_loading));
        mSimplePregress = view.findViewById(R.id.progress_bar_addon);
        // The spinner stays until initRVAddonList hides it and shows the list.
        mSimplePregress.setVisibility(View.VISIBLE);
        // Each view creation reloads the asset and rebuilds the list and its adapter.
        generateAddonList();
        return view;
    }

    public void getRatings() {
        if (isNetAvailable()) {
            // Clears the "rating" preference before leaving, so from then on canRate is false and
            // clicks skip both the dialog and the interstitials.
            saveValues(false);
            // The market: scheme opens the store listing for this app's own package name.
            Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            addonAlertDialog("Turn WiFi ON and Retry", "OK");
        }
    }

    public void waitforAdtoLoad() {
        // Skips show() when the dialog is already up, for example on a repeat call.
        if (mMainProgressDialog != null && !mMainProgressDialog.isShowing()) {
            mMainProgressDialog.show();
        }
        // A total of 2010 ms with a 2000 ms interval gives at most one tick, and onFinish runs
        // once after about 2 seconds; the ad is checked only then, not polled.
        mCountDownTimer = new CountDownTimer(2010, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onFinish() {
                if (mMainProgressDialog != null && mMainProgressDialog.isShowing()) {
                    mMainProgressDialog.dismiss();
                }
                // If the ad finished loading during the wait it is shown; otherwise the user goes
                // on to details without an ad.
                if (TextureApplication.manager.isAdLoaded()) {
                    mCountDownTimer.cancel();
                    TextureApplication.sCurrentTag = TextureApplication.CurrentTag.AddonTag;
                    TextureApplication.manager.showInterstitial();
                } else {
                    moveToNextActivity();
                }
            }
        }.start();
    }

    public void gotoApp(String mAppId) {
        if (isNetAvailable()) {
            Uri uri = Uri.parse("market://details?id=" + mAppId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            addonAlertDialog("Turn WiFi ON and Retry", "OK");
        }
    }

    public void addonAlertDialog(String message, final String button_title) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setMessage(message);
        // The title is the MCPE error string only when the button text equals R.string.install;
        // each call here passes "OK" and gets the generic error title.
        if (button_title.equalsIgnoreCase(getString(R.string.install))) {
            alertDialog.setTitle(getString(R.string.app_mcpe_error_title));
        } else {
            alertDialog.setTitle(getString(R.string.app_error));
        }
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, button_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An "OK" button opens WiFi settings before dismissing; any other label just
                // dismisses.
                if (button_title.equalsIgnoreCase("OK")) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public boolean isNetAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void moveToNextActivity() {
        Intent mIntent = new Intent(getActivity(), TextureDetailsActivity.class);
        // Expects mCurrentItemPosition to point at an AddonObject, which holds after a click on an
        // add-on row.
        mIntent.putExtra(getString(R.string.addon_key), (AddonObject) mAddonsList.get(mCurrentItemPosition));
        // Details are attached only when the list has an entry at the add-on's id. For example, id
        // 3 needs at least 4 entries and uses mDetailsList.get(3); if the parse hasn't run yet,
        // the list is empty and nothing is attached.
        if (mDetailsList != null && mDetailsList.size() > ((AddonObject) mAddonsList.get(mCurrentItemPosition)).getAddonId()) {
            mIntent.putExtra(getString(R.string.addon_details_key), mDetailsList.get(((AddonObject) mAddonsList.get(mCurrentItemPosition)).getAddonId()));
        }
        startActivity(mIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public boolean canRate() {
        // Returns true when the key has never been written, so a fresh install starts with rating
        // and ads enabled.
        return mAddonSharedPreferences.getBoolean("rating", true);
    }

    public void saveValues(boolean canRate) {
        SharedPreferences.Editor editor = mAddonSharedPreferences.edit();
        editor.putBoolean("rating", canRate);
        // apply writes to disk asynchronously, but the in-memory value changes at once, so the
        // next canRate call already sees it.
        editor.apply();
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Opens details for the last clicked row, the same as onAddonEvent.
     */
    public void onAdFinished() {
        moveToNextActivity();
    }

    public void getDetailsList() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String jsonOutput = JsonUtils.getJsonObjectList("jsonfiles/texture_MapsDetailList.json", mContext);
                Type listType = new TypeToken<ArrayList<DescriptionObject>>() {
                }.getType();
                // Replaces the empty list made in onCreate; until then moveToNextActivity attaches
                // no details.
                mDetailsList = gson.fromJson(jsonOutput, listType);
            }
        };

        // Posted rather than run inline, so onCreate returns before the parse, which still runs on
        // the main thread.
        mHandler.post(mRunnable);
    }

    @Override
    public void onDestroy() {
        // Drops the details parse if the fragment is destroyed before it runs, and the ad wait.
        mHandler.removeCallbacks(mRunnable);
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so AddonEvents posted while this fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddonEvent(AddonEvent event) {
        moveToNextActivity();
    }

}
