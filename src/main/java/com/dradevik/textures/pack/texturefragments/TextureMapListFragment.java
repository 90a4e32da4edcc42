/*
 * Builds a scrolling list of texture entries from a bundled JSON asset and sends taps to a details
 * screen, with rating prompts and interstitial ads along the way. onCreateView starts
 * LoadAddonListJsonfromAssets, which fills mMapsList on a background thread. Its onPostExecute
 * then calls initRVMapList on the main thread to insert an optional ad row, attach the adapter and
 * wire the click handler. A tap records mCurrentItemPosition, which moveToNextActivity later
 * reads, whether it runs directly, after the wait in waitforAdtoLoad, or on a MapEvent received
 * through EventBus while the fragment is started. Descriptions come from a second asset, parsed by
 * a Runnable posted in onCreate.
 */
package com.dradevik.textures.pack.texturefragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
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
import android.widget.ProgressBar;

import com.pridavan.me.AdHelper;
import com.pridavan.me.AdObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.TextureApplication;
import com.dradevik.textures.pack.texturecommons.AddonObject;
import com.dradevik.textures.pack.texturecommons.CustomRecyclerView;
import com.dradevik.textures.pack.texturecommons.DescriptionObject;
import com.dradevik.textures.pack.texturecommons.MapEvent;
import com.dradevik.textures.pack.texturecommons.RecyclerViewClickTool;
import com.dradevik.textures.pack.texturecommons.Textures;
import com.dradevik.textures.pack.texturefragments.adapters.TextureMapListAdapter;
import com.dradevik.textures.pack.ui.TextureDetailsActivity;
import com.dradevik.textures.pack.utils.CommonUtils;
import com.dradevik.textures.pack.utils.DialogUtils;
import com.dradevik.textures.pack.utils.JsonUtils;
import com.dradevik.textures.pack.utils.NetUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextureMapListFragment extends Fragment {

    /**
     * Keys under which newInstance stores its two strings in the argument Bundle; onCreate reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    CustomRecyclerView mMapListRV;
    private Context mContext;

    private SharedPreferences mAddonSharedPreferences;
    /**
     * Distinct entry types seen while parsing; only entries typed "texture" reach the code that
     * adds to it.
     */
    private ArrayList<String> MapListTypes = new ArrayList<>();

    private ProgressBar mSimplePregress;

    private RecyclerView.Adapter adapter;
    private StaggeredGridLayoutManager rvLayoutmanager;
    /**
     * Replaced in generateAddonList and filled on the background thread, then read on the main
     * thread only after onPostExecute. It may also hold one AdObject at index 2, so items must be
     * checked with instanceof before casting.
     */
    private ArrayList<Object> mMapsList;
    private CountDownTimer mCountDownTimer;
    private ProgressDialog mMainProgressDialog;
    /**
     * Position of the last tapped row; it stays -1 until the first tap, and moveToNextActivity
     * indexes mMapsList with it.
     */
    private int mCurrentItemPosition = -1;

    private AdObject adObject = null;

    private boolean mCanShowRatdialog = true;
    /**
     * RecyclerView state kept in memory between onSaveInstanceState and onViewStateRestored.
     */
    Parcelable mParce;
    private Handler mHandler;
    private Runnable mRunnable;
    private ArrayList<DescriptionObject> mDetailsList;


    public TextureMapListFragment() {
        // Required empty public constructor
    }

    /**
     * The strings go into the argument Bundle so they come back when the system recreates the
     * fragment through the empty constructor.
     */
    public static TextureMapListFragment newInstance(String param1, String param2) {
        TextureMapListFragment fragment = new TextureMapListFragment();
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

        // Takes the first saved ad, or null when the saved list is empty; null keeps initRVMapList
        // from adding an ad row.
        adObject = AdHelper.getInstance().getSavedAdsList(getContext()).size() > 0 ? AdHelper.getInstance().getSavedAdsList(getContext()).get(0) : null;
        mAddonSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // mContext must be set here, before onCreateView, which builds the ProgressDialog with it.
        mContext = getContext();
        mHandler = new Handler();
        // Starts empty, so moveToNextActivity simply leaves out the details extra if a tap comes
        // before the posted parse has run.
        mDetailsList = new ArrayList<>();
        getDetailsList();
    }

    /**
     * Runs from onPostExecute once the asset is parsed. The ad goes in at index 2 only when
     * mMapsList already holds at least two entries.
     */
    public void initRVMapList() {

        // Example: with five parsed entries and an ad category of "1", the ad becomes the third
        // row and the entries that were at 2 to 4 move to 3 to 5. With a single entry, nothing is
        // inserted.
        if (mMapsList.size() >= 2 && adObject != null && adObject.getAdCategory().equalsIgnoreCase("1")) {
            mMapsList.add(2, adObject);
        }
        mSimplePregress.setVisibility(View.GONE);
        mMapListRV.setVisibility(View.VISIBLE);
        // One span in vertical orientation behaves as a vertical single-column list.
        rvLayoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mMapListRV.setLayoutManager(rvLayoutmanager);

        adapter = new TextureMapListAdapter(getContext(), mMapsList, new TextureMapListAdapter.OnAdClickListner() {
            @Override
            public void onAdClicked(View v, int position) {
                // position is the adapter position, and it matches the ad's index in mMapsList
                // because the adapter is built on that same list.
                gotoApp(((AdObject) mMapsList.get(position)).getmAdId());
            }
        });

        mMapListRV.setAdapter(adapter);

        RecyclerViewClickTool.addTo(mMapListRV).setOnItemClickListener(new RecyclerViewClickTool.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                mCurrentItemPosition = position;
                // The app-wide counter rises on every tap, including taps on the ad row, before
                // the checks below.
                TextureApplication.currentAdNo += 1;
                if (mMapsList.get(position) instanceof AddonObject) {

                    // This branch only shows the rating dialog and opens no details screen from
                    // here.
                    if (TextureApplication.value == 1 && CommonUtils.isRatingEnabled(mAddonSharedPreferences)) {
                        DialogUtils.dialogAppRating(mContext, getString(R.string.rd_rate), "Please Rate Us and give feedback.", mAddonSharedPreferences);
                    } else if (TextureApplication.currentAdNo % 2 == 0 && CommonUtils.isRatingEnabled(mAddonSharedPreferences)) {
                        TextureApplication.logFbEvent("adShowPoint", "Textures List Ad Event.");
                        if (TextureApplication.manager.isAdLoaded()) {
                            TextureApplication.sCurrentTag = TextureApplication.CurrentTag.MapTag;
                            TextureApplication.manager.showInterstitial();
                        } else {
                            // When no ad is ready, a load is started unless one is already in
                            // flight, and waitforAdtoLoad decides what to show after its delay.
                            if (TextureApplication.manager.isAdLoading()) {
                                waitforAdtoLoad();
                            } else {
                                TextureApplication.manager.loadInterStitial();
                                waitforAdtoLoad();
                            }

                        }
                    } else {
                        moveToNextActivity();

                    }

                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_texture_map_list_mm, container, false);
        mMapListRV = rootView.findViewById(R.id.rv_map_list_mm);
        // Built with mContext from onCreate. It cannot be cancelled, so it stays up until the
        // timer's onFinish dismisses it.
        mMainProgressDialog = new ProgressDialog(mContext);
        mMainProgressDialog.setIndeterminate(false);
        mMainProgressDialog.setCancelable(false);

        mMainProgressDialog.setMessage(getString(R.string.addon_loading));
        mSimplePregress = rootView.findViewById(R.id.progress_bar_map);
        mSimplePregress.setVisibility(View.VISIBLE);

        // Each new view parses the asset again into a fresh list.
        generateAddonList();

        return rootView;
    }

    public void generateAddonList() {
        // A new list is created before the task starts, so a repeat call does not append
        // duplicates to the previous list.
        mMapsList = new ArrayList<>();
        new LoadAddonListJsonfromAssets().execute("jsonfiles/texture_MapsList.json");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // The list's scroll state is kept in a field rather than written into outState.
        mParce = mMapListRV.onSaveInstanceState();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Hands back the state captured in onSaveInstanceState; mParce is null if nothing was
        // saved.
        mMapListRV.onRestoreInstanceState(mParce);
    }

    // Shows a progress dialog for about two seconds, then shows the interstitial if it loaded or opens the details screen
    public void waitforAdtoLoad() {
        if (mMainProgressDialog != null && !mMainProgressDialog.isShowing()) {
            mMainProgressDialog.show();
        }
        // A 2010 ms span with a 2000 ms interval gives at most one empty tick, and onFinish runs
        // after about 2.01 seconds.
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

                // Either branch ends the tap in the interstitial or in the details screen.
                if (TextureApplication.manager.isAdLoaded()) {
                    mCountDownTimer.cancel();
                    TextureApplication.sCurrentTag = TextureApplication.CurrentTag.MapTag;
                    TextureApplication.manager.showInterstitial();
                } else {
                    moveToNextActivity();
                }
            }
        }.start();

    }

    public void gotoApp(String id) {
        if (NetUtils.isNetExists(mContext)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The ad id is used as the store package id in a market URI.
            intent.setData(Uri.parse("market://details?id=" + id));
            startActivity(intent);
        } else {
            // Without a network, an error dialog is shown instead of launching the store.
            DialogUtils.dialogError(mContext, getString(R.string.net_error_msg), getString(R.string.app_network_error_msg), "OK");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void moveToNextActivity() {
        Intent intent = new Intent(getActivity(), TextureDetailsActivity.class);
        // The row at mCurrentItemPosition is cast to AddonObject and passed whole as an extra.
        intent.putExtra(getString(R.string.addon_key), (AddonObject) mMapsList.get(mCurrentItemPosition));
        // The addon id is used as an index into mDetailsList. Example: id 3 needs at least four
        // parsed descriptions, or the details extra is left out.
        if (mDetailsList != null && mDetailsList.size() > ((AddonObject) mMapsList.get(mCurrentItemPosition)).getAddonId())
            intent.putExtra(getString(R.string.addon_details_key), mDetailsList.get(((AddonObject) mMapsList.get(mCurrentItemPosition)).getAddonId()));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void getDetailsList() {

        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Replaces the empty list with the parsed descriptions, in the order of the asset
                // array.
                mDetailsList = new Gson().fromJson(JsonUtils.getJsonObjectList("jsonfiles/texture_MapsDetailList.json", mContext),
                        new TypeToken<ArrayList<DescriptionObject>>() {
                        }.getType());
            }
        };
        // The Handler was created in onCreate on the main thread's looper, so the Gson parse runs
        // on the main thread soon after onCreate returns.
        mHandler.post(mRunnable);

    }

    @Override
    public void onDestroy() {
        // Drops the pending parse, and the ad wait, if the fragment is destroyed before they have run.
        mHandler.removeCallbacks(mRunnable);
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only while started, so a MapEvent posted while it is stopped
        // does not reach onMapEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapEvent(MapEvent mapEvent) {
        // Reuses the position stored by the most recent tap.
        moveToNextActivity();
    }

    @SuppressLint("StaticFieldLeak")
    class LoadAddonListJsonfromAssets extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The asset is read on the worker thread, using mContext for both asset and
                // resource access.
                JSONArray mapListArr = new JSONArray(JsonUtils.getJsonObjectList(params[0], mContext));
                // Only arrays with at least one element are parsed, so an empty array gives an
                // empty list.
                if (mapListArr.length() > 0) {
                    for (int i = 0; i < mapListArr.length(); i++) {
                        JSONObject jsonObject = mapListArr.getJSONObject(i);
                        // Entries of any other type are skipped entirely.
                        if (jsonObject.getString("type").equalsIgnoreCase("texture")) {
                            ArrayList<String> urllist = new ArrayList<>();
                            JSONArray urlArray = jsonObject.getJSONArray("url_rp");
                            for (int j = 0; j < urlArray.length(); j++) {
                                urllist.add(urlArray.getString(j));
                            }
                            ArrayList<Textures> texturesList = new ArrayList<>();
                            JSONArray texturesArray = jsonObject.getJSONArray("rp_names");
                            for (int j = 0; j < texturesArray.length(); j++) {
                                texturesList.add(new Textures(texturesArray.getJSONObject(j).getString("name"), texturesArray.getJSONObject(j).getString("color")));
                            }
                            if (!MapListTypes.contains(jsonObject.getString("type"))) {
                                MapListTypes.add(jsonObject.getString("type"));
                            }


                            // getIdentifier returns 0 when no drawable has the thumb name.
                            AddonObject addonObject = new AddonObject(
                                    jsonObject.getInt("id"),
                                    jsonObject.getString("name"),
                                    jsonObject.getString("type"),
                                    mContext.getResources().getIdentifier(jsonObject.getString("thumb"), "drawable", mContext.getPackageName()),
                                    jsonObject.getString("url_bp"),
                                    urllist,
                                    jsonObject.getString("short_desc"),
                                    texturesList,
                                    jsonObject.getString("extra_guide")
                            );
                            // "0" marks an entry with no extra icon and is stored as 0 without a
                            // resource lookup.
                            if (jsonObject.getString("icon_other").equalsIgnoreCase("0")) {
                                addonObject.setAddonExtraIcon(0);
                            } else {
                                addonObject.setAddonExtraIcon(mContext.getResources().getIdentifier(jsonObject.getString("icon_other"), "drawable", mContext.getPackageName()));
                            }

                            mMapsList.add(addonObject);
                        }
                    }

                }
            } catch (JSONException e) {
                // A missing key or a malformed entry ends parsing here. Entries added before it
                // stay in mMapsList, and onPostExecute still shows them.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {
            Log.d("ANDRO_ASYNC", text[0]);
        }

        @Override
        protected void onPostExecute(String text) {
            // Runs on the main thread after doInBackground finishes, so initRVMapList sees the
            // complete list.
            initRVMapList();
        }
    }
}
