/*
 * Main screen of the texture catalogue: it loads entries from bundled JSON, shows a horizontal row
 * of type tabs, and shows a vertical list of entries with favourites and optional ad rows.
 * onCreate starts two loads: detail records are parsed on a posted main-thread runnable, and the
 * main list is parsed by an AsyncTask whose onPostExecute builds the tab row and the list. Tab
 * taps, spinner choices and favourite toggles all go through filterList or filterSubList, which
 * rebuild mFilteredList in place and push it to the list adapter. Opening an entry may first show
 * an interstitial from the application-wide ad manager, and the ad listener's close callback then
 * finishes the navigation. Favourite ids are stored as a Gson JSON array in the default
 * SharedPreferences under "fav".
 */
package com.dradevik.textures.pack.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridavan.me.AdHelper;
import com.pridavan.me.AdObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.TextureApplication;
import com.dradevik.textures.pack.texturecommons.AddonObject;
import com.dradevik.textures.pack.texturecommons.CustomRecyclerView;
import com.dradevik.textures.pack.texturecommons.DescriptionObject;
import com.dradevik.textures.pack.texturecommons.ListAdapter;
import com.dradevik.textures.pack.texturecommons.ListTouchListener;
import com.dradevik.textures.pack.texturecommons.RecyclerViewClickTool;
import com.dradevik.textures.pack.texturecommons.Textures;
import com.dradevik.textures.pack.texturecommons.TypeModel;
import com.dradevik.textures.pack.texturecommons.WrappedUser;
import com.dradevik.textures.pack.texturefragments.adapters.TextureAddonListAdapter;
import com.dradevik.textures.pack.utils.DialogUtils;
import com.dradevik.textures.pack.utils.JsonUtils;
import com.dradevik.textures.pack.utils.NetUtils;
import com.dradevik.textures.pack.utils.adutils.AdsListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Parcelable mParce;
    private Context mContext;
    private Toolbar toolbar;
    /**
     * mAddonsList holds every parsed AddonObject, mSubAddonsList the entries of the current type,
     * and mFilteredList what the adapter shows, which may also contain one AdObject.
     */
    private ArrayList<Object> mAddonsList,mFilteredList,mSubAddonsList;
    /**
     * Looked up by addon id used as a list index, so detail entry n must describe the addon whose
     * id is n.
     */
    private ArrayList<DescriptionObject> mDetailsList;
    private TextView tvSelectType;
    private ArrayList<String> mSubTypeList;
    private NavigationView navigationView;
    /**
     * Static, so the value is shared by every instance of this activity; it is compared with
     * "Favourite" to decide whether a favourite toggle must refilter the visible list.
     */
    private static String selectedType = "Textures";
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    /**
     * Position in mFilteredList of the last tapped row; it stays -1 until the first tap, and
     * moveToNextActivity reads it after any ad delay.
     */
    private int mCurrentItemPosition = -1;
    private CustomRecyclerView myAddonListRV,myRvTypes;
    private Runnable mRunnable;
    private Handler mHandler;
    private CountDownTimer mCountDownTimer;
    private ArrayList<String> mAddonListTypes = new ArrayList<>();
    private TextureAddonListAdapter adapter;
    private AdObject adObject = null;
    private boolean mCanShowRatdialog = true;
    private SharedPreferences mAddonSharedPreferences;
    /**
     * Ids of favourite addons, loaded from preferences in onCreate and written back after every
     * toggle.
     */
    private ArrayList<Integer> mFavouriteList = new ArrayList<>();
    private Dialog mMainProgressDialog;
    /**
     * Index of the selected type tab; it is passed to the ad helper when fetching an ad and used
     * as the tab preselected when the row is built.
     */
    private int currentTypeId = 0;
    private ListAdapter adapterTypes;
    private StaggeredGridLayoutManager rvLayoutmanager,rvTypesLayoutmanager;
    /**
     * Favourite AddonObjects in the order they were marked; filterList("Favourite") shows exactly
     * this list.
     */
    private ArrayList<Object> mFavouriteObjectList;
    private Spinner mSpinner;
    private RelativeLayout spinnerMainLy;
    private int homeCounter = 0;
    private ArrayList<WrappedUser> wrappedUsers;
    private boolean isHomeClicked = false;
    private ProgressBar mSimplePregress;
    private boolean isFavouriteClicked = false;

    /**
     * Order matters here: the preferences and progress dialog must exist before getFavValues and
     * any loading view, and the spinner views must be bound before filterList can show or hide
     * them. Both RecyclerViews are looked up after generateAddonList starts, which works because
     * the AsyncTask's onPostExecute runs on the main thread only after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        toolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        tvSelectType = findViewById(R.id.tv_title_type);
        mSubAddonsList = new ArrayList<>();
        setAdsListener();
        mSimplePregress = findViewById(R.id.progress_bar_list);
        setSupportActionBar(toolbar);
        mContext = this;
        mAddonListTypes = new ArrayList<>();
        mFavouriteObjectList = new ArrayList<>();
        // These labels are the tab names and double as the type keys matched case-insensitively
        // against each entry's "type"; "Favourite" is handled as a special key by filterList.
        mAddonListTypes.add("Texture");
        mAddonListTypes.add("Addon");
        mAddonListTypes.add("Map");
        mAddonListTypes.add("Favourite");

        toggle = new ActionBarDrawerToggle(
                this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);

        mAddonSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        initProgressDialog();
        drawer.addDrawerListener(toggle);
        generateAdObject();
        mHandler = new Handler();
        mDetailsList = new ArrayList<>();
        // Loaded before the list is parsed because the parsing task reads mFavouriteList to mark
        // entries and fill mFavouriteObjectList.
        mFavouriteList = getFavValues();

        initSpinner();
        getDetailList();

        generateAddonList();



        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        myRvTypes = findViewById(R.id.rv_types);
        myAddonListRV = findViewById(R.id.rv_list);

        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Removes the detail-list parse if it is still queued, so it cannot run after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        if(mHandler!=null && mRunnable!=null)
            mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * The fetch is posted rather than run inline, so adObject is only refreshed on a later
     * main-loop pass; filterList therefore places the ad fetched for the previous filter and then
     * queues a new one for the next.
     */
    public void generateAdObject(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                adObject = AdHelper.getInstance().getAdObject(MainScreen.this, currentTypeId);
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }



    /**
     * Reattaches this activity's ad-closed callback to the shared manager whenever the screen
     * comes back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setAdsListener();
    }

    private void scrollToCenter(View view, int position) {
        myRvTypes.smoothScrollToPosition(position);
    }

    /**
     * The close callback decides what the interstitial was shown for: the home flag reselects tab
     * 0, the favourite flag replays the loading view, and any other case finishes opening the
     * tapped entry via moveToNextActivity.
     */
    private void setAdsListener() {
        TextureApplication.manager.setAdlistener(new AdsListener() {
            @Override
            public void onAdClosed() {
                if(isHomeClicked) {
                    isHomeClicked = false;
                    adapterTypes.setItem(0);
                } else if(isFavouriteClicked){
                    isFavouriteClicked = false;
                    showLoadingView();
                }
                else {
                    moveToNextActivity();
                }
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * A back press with the drawer open only closes the drawer and does not leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The guide item starts its activity but still falls through to the superclass so the toggle
     * and other items keep their default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_guide) {
            moveToGuideActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    private void moveToGuideActivity() {
        Intent in = new Intent(this,TextureInstructionsActivity.class);
        startActivity(in);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Replaces whatever fragment is in the container id and records the change under the same tag,
     * so back pops it off again.
     */
    public void goToFragmentWithStack(int id,Fragment frag,String tag){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(id,frag,tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    /**
     * Every branch ends by closing the drawer, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_guide) {
            moveToGuideActivity();
        } else if (id == R.id.nav_more_apps) {
            getMoreApps("Example+Publisher");
        } else if (id == R.id.nav_rate) {
            getRatings();
        } else if (id == R.id.nav_tutorial) {
            moveToTutorialActivity();
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;

    }
    private void moveToTutorialActivity() {
        Intent in = new Intent(this,SlidingActivity.class);
        startActivity(in);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }





    /**
     * Builds the tab row as a one-row horizontal staggered grid from wrappedUsers, so
     * generateWrappedUsersList must run first. A tap relabels the header by adding "s:" (tab "Map"
     * shows "Maps:"), while a tab named "All" gets only ":".
     */
    public void initRVTypes() {
        rvTypesLayoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        myRvTypes.setLayoutManager(rvTypesLayoutmanager);
        adapterTypes = new ListAdapter(this, new ListTouchListener() {
            @Override
            public void onClick(int position, View v) {
                currentTypeId = position;
                if(!wrappedUsers.get(position).getUser().getName().equalsIgnoreCase("All")){
                    tvSelectType.setText(wrappedUsers.get(position).getUser().getName()+"s:");
                } else {
                    tvSelectType.setText(wrappedUsers.get(position).getUser().getName()+":");
                }
                selectedType = wrappedUsers.get(position).getUser().getName();
                // The list is hidden before refiltering and shown again by showLoadingView's timer
                // or after the interstitial closes.
                myAddonListRV.setVisibility(View.INVISIBLE);
                filterList(wrappedUsers.get(position).getUser().getName());
                scrollToCenter(v,position);
                // On the favourites tab a loaded interstitial replaces the loading view; the flag
                // makes onAdClosed run showLoadingView instead of opening an entry.
                if(wrappedUsers.get(position).getUser().getName().equalsIgnoreCase("Favourite")){
                    TextureApplication.logFbEvent("AdShowFavourite","Ad should show");
                    if(TextureApplication.manager.isAdLoaded()){
                        isFavouriteClicked = true;
                        TextureApplication.manager.showInterstitial();
                    } else {
                        showLoadingView();
                    }
                } else {
                    showLoadingView();
                }
            }

            @Override
            public void onSelect(int pos) {

            }
        }, wrappedUsers);
        myRvTypes.setAdapter(adapterTypes);
        adapterTypes.setFirstItem(currentTypeId);
    }

    /**
     * Called once the data is parsed: it swaps the progress bar for the list, attaches the adapter
     * and row-click handling, and starts on the "Texture" type.
     */
    public void initRVAddonList() {

        mSimplePregress.setVisibility(View.GONE);
        myAddonListRV.setVisibility(View.VISIBLE);
        rvLayoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        myAddonListRV.setLayoutManager(rvLayoutmanager);
        adapter = new TextureAddonListAdapter(MainScreen.this, mFilteredList, new TextureAddonListAdapter.OnAdClickListner() {
            @Override
            public void onAdClicked(View v, int pos) {
                gotoApp((((AdObject)mFilteredList.get(pos)).getmAdId()));
            }

            // Toggling a heart updates the id list, saves it, syncs the flag on the matching entry
            // and, if the favourites tab is showing, rebuilds that view at once.
            @Override
            public void onFavourteClick(int addonId,boolean isFavourite) {

                if(isFavourite) {
                    mFavouriteList.add(addonId);
                } else {
                    if(mFavouriteList.size()>0 && mFavouriteList.contains(addonId)) {
                        // The element is removed by its index from indexOf, because remove(int)
                        // with the raw id would remove the element at that position instead; for
                        // ids [7, 3], removing id 3 must drop index 1, not index 3.
                        mFavouriteList.remove(mFavouriteList.indexOf(addonId));
                    }
                }
                saveFavValue(mFavouriteList);

                updateMainList(addonId,isFavourite);
                if(selectedType.equalsIgnoreCase("Favourite")){
                    filterList("Favourite");
                }
            }
        });
        filterList("Texture");
        myAddonListRV.setAdapter(adapter);
        RecyclerViewClickTool.addTo(myAddonListRV).setOnItemClickListener(new RecyclerViewClickTool.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                mCurrentItemPosition = position;

                // The shared counter is incremented before the type check, so taps on ad rows also
                // advance it.
                TextureApplication.currentAdNo++;

                // Only AddonObject rows open the detail screen; ad rows are handled by the
                // adapter's own onAdClicked.
                if(mFilteredList.get(position) instanceof AddonObject){
                    // Every second opened item goes through an interstitial first
                    if(TextureApplication.currentAdNo%2==0){
                        TextureApplication.logFbEvent("adShowPoint","Textures List Ad Event.");
                        if(TextureApplication.manager.isAdLoaded()) {
                            TextureApplication.sCurrentTag = TextureApplication.CurrentTag.MapTag;
                            TextureApplication.manager.showInterstitial();
                        } else if(TextureApplication.manager.isAdLoading()) {
                            waitforAdtoLoad();
                        } else {
                            TextureApplication.manager.loadInterStitial();
                            waitforAdtoLoad();
                        }
                    } else {
                        moveToNextActivity();
                    }
                }
            }
        });
    }

    /**
     * Runs on the parsing thread after every entry is added. Each entry gets favourite 1 or 0 from
     * the saved ids and favourites are collected in list order. With no saved ids the loop is
     * skipped and each entry keeps the favourite value read from JSON.
     */
    private void updateMainList(){
        if(mFavouriteList!=null && mFavouriteList.size()>0) {
            for (int i = 0; i < mAddonsList.size(); i++) {
                if (mFavouriteList.contains(((AddonObject)mAddonsList.get(i)).getAddonId())) {
                    ((AddonObject)mAddonsList.get(i)).setFavourite(1);
                    mFavouriteObjectList.add(mAddonsList.get(i));
                } else {
                    ((AddonObject)mAddonsList.get(i)).setFavourite(0);
                }
            }
        }
    }

    /**
     * Only the first entry whose id matches is changed, because the loop breaks. The entry is
     * appended to or removed from mFavouriteObjectList to match the new state.
     */
    private void updateMainList(int id,boolean isFavourite) {
        for (int i = 0; i < mAddonsList.size(); i++) {
            if(((AddonObject)mAddonsList.get(i)).getAddonId() == id ) {
                if(isFavourite){
                    ((AddonObject)mAddonsList.get(i)).setFavourite(1);
                    mFavouriteObjectList.add(mAddonsList.get(i));
                } else {
                    ((AddonObject)mAddonsList.get(i)).setFavourite(0);
                    if(mFavouriteObjectList.contains(mAddonsList.get(i))){
                        mFavouriteObjectList.remove(mAddonsList.get(i));
                    }
                }
                break;
            }
        }
    }

    /**
     * Opens the store page for the given package id, or shows the network error dialog when
     * NetUtils reports no connection.
     */
    public void gotoApp(String appname) {
        if(NetUtils.isNetExists(this)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id="+appname));
            startActivity(i);
        } else {
            DialogUtils.showNetworkErrorDialog(this);
        }
    }


    /**
     * The list is hidden behind the progress dialog for about 1.5 seconds. onFinish then runs
     * after 1510 ms, and the 1500 ms interval means at most one tick, which does nothing.
     */
    public void showLoadingView() {
        myAddonListRV.setVisibility(View.INVISIBLE);
        if(!mMainProgressDialog.isShowing()) {
            mMainProgressDialog.show();
        }
        new CountDownTimer(1510, 1500) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                if(mMainProgressDialog.isShowing()) {
                    mMainProgressDialog.dismiss();
                }
                myAddonListRV.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * The dialog has no title, a transparent window background and cannot be cancelled by the
     * user, so only the timers in showLoadingView and waitforAdtoLoad dismiss it.
     */
    public void initProgressDialog() {
        mMainProgressDialog = new Dialog(MainScreen.this);
        mMainProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainProgressDialog.setContentView(R.layout.custom_dialog_progress);
        mMainProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMainProgressDialog.setCancelable(false);
    }

    /**
     * Depends on mCurrentItemPosition still pointing at an AddonObject in mFilteredList. The
     * detail record is only attached when the list is long enough for the id: id 5 needs at least
     * 6 records, otherwise the extra is left out.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void moveToNextActivity() {
        Intent in = new Intent(this,TextureDetailsActivity.class);
        in.putExtra(getString(R.string.addon_key),(AddonObject)mFilteredList.get(mCurrentItemPosition));
        if(mDetailsList!=null && mDetailsList.size()>((AddonObject)mFilteredList.get(mCurrentItemPosition)).getAddonId()) {
            in.putExtra(getString(R.string.addon_details_key),mDetailsList.get(((AddonObject)mFilteredList.get(mCurrentItemPosition)).getAddonId()));
        }
        startActivity(in);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shows the dialog for about 2 seconds, then shows the interstitial if it has loaded by then;
     * if it has not, the entry opens without an ad. When the ad is shown, navigation continues
     * from onAdClosed.
     */
    public void waitforAdtoLoad() {
        if(mMainProgressDialog!=null && !mMainProgressDialog.isShowing()) {
            mMainProgressDialog.show();
        }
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


    /**
     * Returns true until saveValues(false) is stored, which getRatings does before opening the
     * store.
     */
    public boolean canRate(){
        return mAddonSharedPreferences.getBoolean("rating",true);
    }

    /**
     * Cancelling the rating dialog clears mCanShowRatdialog and then runs the normal back
     * handling. Rating only goes through getRatings when NetUtils reports a connection, otherwise
     * the network error dialog is shown.
     */
    public void dialogRateApp(Context context, String title, String desc) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.rating_d);
        TextView tv_title = dialog.findViewById(R.id.title);
        TextView tv_desc = dialog.findViewById(R.id.desc);
        Button rate = dialog.findViewById(R.id.btn_d_rate_us_mm);
        Button cancel = dialog.findViewById(R.id.btn_d_cancel_mm);
        cancel.setText(getString(R.string.rd_cancel));
        tv_title.setText(title);
        tv_desc.setText(desc);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetUtils.isNetExists(MainScreen.this)) {
                    dialog.dismiss();
                    getRatings();
                } else {
                    dialog.dismiss();
                    DialogUtils.showNetworkErrorDialog(MainScreen.this);
                }

            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mCanShowRatdialog = false;
                onBackPressed();
            }
        });

        dialog.show();
    }

    /**
     * apply writes the flag asynchronously, while the in-memory preferences reflect it at once.
     */
    public void saveValues(boolean canRate){
        SharedPreferences.Editor editor = mAddonSharedPreferences.edit();
        editor.putBoolean("rating",canRate);
        editor.apply();
    }

    /**
     * Reads the "fav" JSON array of ints back through Gson's TypeToken; when nothing is stored
     * there it returns a new empty list, so callers never get null from this path.
     */
    public ArrayList<Integer> getFavValues(){
        ArrayList<Integer> favList;
        Gson gson = new Gson();
        String json = mAddonSharedPreferences.getString("fav", "");
        if(!json.isEmpty()) {
            Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
            favList = gson.fromJson(json, type);
        } else {
            favList = new ArrayList<>();
        }
        return favList;
    }

    /**
     * An empty or null list is stored as an empty string, which getFavValues reads back as no
     * favourites. commit writes synchronously on the calling thread.
     */
    public void saveFavValue(ArrayList<Integer> list){
        SharedPreferences.Editor editor = mAddonSharedPreferences.edit();
        if(list!=null && list.size()>0) {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            editor.putString("fav", json);
        } else {
            editor.putString("fav", "");
        }
        editor.commit();
    }

    /**
     * Opens a store search for the publisher query with no network check, unlike gotoApp and
     * getRatings.
     */
    public void getMoreApps(String appname) {


            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://search?q=pub:"+appname));
            startActivity(i);

    }


    /**
     * The rating flag is turned off before the store opens, so canRate returns false from then on
     * even if the user never rates.
     */
    public void getRatings(){
        if(NetUtils.isNetExists(this)) {
            saveValues(false);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(i);
        } else {
            DialogUtils.showNetworkErrorDialog(MainScreen.this);
        }

        }


    /**
     * The handler was created on the main thread, so this parse runs there after onCreate returns.
     * mRunnable is kept so onDestroy can cancel it if it has not run yet.
     */
    public void getDetailList() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String json = JsonUtils.getJsonObjectList("jsonfiles/texture_MapsDetailList.json",mContext);
                Type type = new TypeToken<ArrayList<DescriptionObject>>() {}.getType();
                mDetailsList = gson.fromJson(json, type);


            }
        };

        mHandler.post(mRunnable);
    }

    /**
     * A new list is created before the task starts, and the task fills it from its background
     * thread.
     */
    public void generateAddonList() {
        mAddonsList = new ArrayList<>();
        new LoadAddonListJsonfromAssets().execute("jsonfiles/texture_MapsList.json");
    }

    /**
     * Each tab label is wrapped with its position as its id, so the ids follow the order of
     * mAddonListTypes.
     */
    public void generateWrappedUsersList() {
        wrappedUsers = new ArrayList<>();
        for (int i = 0; i < mAddonListTypes.size(); i++) {
            WrappedUser user = new WrappedUser(new TypeModel(mAddonListTypes.get(i), i));
            wrappedUsers.add(user);
        }
    }

    /**
     * Rebuilds mFilteredList in place, so the adapter's list reference stays valid. An ad row is
     * inserted at index 2 only when adObject exists and its category is "1". For "All" two entries
     * are enough because add(2, x) on a two-item list appends; the other branches need more than
     * two.
     */
    public void filterList(String text) {
        if(mFilteredList==null) {
            mFilteredList = new ArrayList<>();
        }
        mFilteredList.clear();
        if(text.equalsIgnoreCase("All")) {
            mFilteredList.addAll(mAddonsList);
            if(mFilteredList.size()>1 && adObject!=null && adObject.getAdCategory().equalsIgnoreCase("1")) {
                mFilteredList.add(2,adObject);
            }
            spinnerMainLy.setVisibility(View.GONE);
        } else if(text.equalsIgnoreCase("Favourite")){
            if(mFavouriteObjectList!=null) {
                mFilteredList.addAll(mFavouriteObjectList);
                if(mFilteredList.size()>2 && adObject!=null && adObject.getAdCategory().equalsIgnoreCase("1")) {
                    mFilteredList.add(2,adObject);
                }
            }
            spinnerMainLy.setVisibility(View.GONE);
        } else {
            // Entries are grouped by type first, then their distinct sub-types are collected in
            // first-seen order; for sub-types [A, B, A] the list is [A, B].
            if(mSubAddonsList==null){
                mSubAddonsList = new ArrayList<>();
            }
            mSubAddonsList.clear();
            for (Object object : mAddonsList) {
                if (((AddonObject)object).getAddonType().equalsIgnoreCase(text)) {
                    mSubAddonsList.add(object);
                }
            }

            mSubTypeList = new ArrayList<>();
            for (Object object : mSubAddonsList) {
                if(!mSubTypeList.contains(((AddonObject)object).getSubType()))
                    mSubTypeList.add(((AddonObject)object).getSubType());
            }

            // With several sub-types the list starts on the first one and the spinner is shown;
            // with one or none every entry of the type is shown and the spinner is hidden.
            if(mSubTypeList.size() > 1) {
                filterSubList(mSubTypeList.get(0));
                spinnerMainLy.setVisibility(View.VISIBLE);
                updatespinner();
            } else {
                mFilteredList.addAll(mSubAddonsList);
                spinnerMainLy.setVisibility(View.GONE);
            }

            if(mFilteredList.size()>2 && adObject!=null && adObject.getAdCategory().equalsIgnoreCase("1")) {
                mFilteredList.add(2,adObject);
            }

        }
        adapter.setFilteredData(mFilteredList);
        generateAdObject();
    }

    /**
     * The local adapter shadows the field, hence MainScreen.this.adapter below. setSelection(0)
     * lets the listener run for the first sub-type, which refilters and replays the loading view.
     */
    private void updatespinner(){
        ArrayAdapter<String> adapter =  new ArrayAdapter<String>(this,R.layout.item_spinner,mSubTypeList);
        mSpinner.setAdapter(adapter);
        mSpinner.setSelection(0);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The size check keeps a stale position from throwing if mSubTypeList has been
                // replaced with a shorter one.
                String s = mSubTypeList.size() > position ? mSubTypeList.get(position) : "";
                showLoadingView();
                filterSubList(s);
                if(mFilteredList.size()>2 && adObject!=null && adObject.getAdCategory().equalsIgnoreCase("1")) {
                    mFilteredList.add(2,adObject);
                }
                MainScreen.this.adapter.setFilteredData(mFilteredList);
                generateAdObject();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Keeps only entries of the current type whose sub-type matches case-insensitively; it adds no
     * ad row, so callers insert one themselves.
     */
    public void filterSubList(String text){
        if(mFilteredList==null) {
            mFilteredList = new ArrayList<>();
        }
        mFilteredList.clear();
        if(mSubAddonsList!=null && mSubAddonsList.size()>0) {
            for (Object object : mSubAddonsList) {
                if (((AddonObject) object).getSubType().equalsIgnoreCase(text)) {
                    mFilteredList.add(object);
                }
            }
        }
    }

    /**
     * Binds the spinner views that filterList shows or hides; it must run before the first
     * filterList call.
     */
    public void initSpinner() {
        spinnerMainLy = findViewById(R.id.ly_sp_subtype);
        mSpinner = findViewById(R.id.sp_subtype);
        spinnerMainLy.setVisibility(View.VISIBLE);
    }


    @SuppressLint("StaticFieldLeak")
    class LoadAddonListJsonfromAssets extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and appends to mAddonsList. Each object must have every key
         * read below; a missing key or bad value throws JSONException, which ends the loop, leaves
         * entries parsed so far in the list and skips updateMainList.
         */
        @Override
        protected String doInBackground(String... params) {

            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(JsonUtils.getJsonObjectList(params[0],mContext));

                int lenghtJsonArr = jsonArray.length();

                // Entries are parsed only when the array holds at least one. An empty file gives
                // an empty list.
                if(lenghtJsonArr>0) {
                    for (int i = 0; i < lenghtJsonArr; i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        ArrayList<String> urllist = new ArrayList<>();
                        JSONArray urlArray = jsonObj.getJSONArray("url_rp");

                        for (int j=0;j<urlArray.length();j++) {
                            urllist.add(urlArray.getString(j));
                        }

                        ArrayList<Textures> texturesList = new ArrayList<>();
                        JSONArray texturesArray = jsonObj.getJSONArray("rp_names");

                        for (int k=0;k<texturesArray.length();k++) {
                            texturesList.add(new Textures(texturesArray.getJSONObject(k).getString("name"),texturesArray.getJSONObject(k).getString("color")));
                        }

                        // getIdentifier turns the "thumb" name into a drawable resource id,
                        // returning 0 when no drawable has that name.
                        AddonObject addonObject = new AddonObject(jsonObj.getInt("id"),jsonObj.getString("name"),
                                jsonObj.getString("type"),
                                getResources().getIdentifier(jsonObj.getString("thumb"),"drawable",mContext.getPackageName()),
                                jsonObj.getString("url_bp"),urllist,
                                jsonObj.getString("short_desc"),texturesList,jsonObj.getString("sub_type"),jsonObj.getInt("favourite"));

                        // An icon_other value of "0" means no extra icon; any other value is
                        // resolved as a drawable name.
                        if(jsonObj.getString("icon_other").equalsIgnoreCase("0")) {
                            addonObject.setAddonExtraIcon(0);
                        } else {
                            addonObject.setAddonExtraIcon(getResources().getIdentifier(jsonObj.getString("icon_other"),"drawable",mContext.getPackageName()));
                        }

                        mAddonsList.add(addonObject);
                    }

                    updateMainList();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Logs the first progress value under the ANDRO_ASYNC tag.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            Log.d("ANDRO_ASYNC", values[0]);
        }

        /**
         * Runs on the main thread after parsing, in a fixed order: the tab models, then the tab
         * row that uses them, then the list, whose first filterList call needs the adapter just
         * created.
         */
        @Override
        protected void onPostExecute(String result) {
            generateWrappedUsersList();
            initRVTypes();
            initRVAddonList();
        }
    }



}
