/*
 * Shows the details of one downloadable item (addon, texture or map) passed in the launching
 * intent, and installs it into the game's folders on external storage. A press on the install
 * button shows an interstitial if one is loaded, and closing it reaches onAdClosed, which runs
 * applyMCPEAddonMap; with no loaded ad the install starts at once. applyMCPEAddonMap checks that
 * the game is installed, that the network is up and, on API 23+, that storage permission is
 * granted, and then applyThis picks the install path from the item's type string. The download
 * helpers report back through OnDownloadCompleteListener, and playGame then offers to launch the
 * game or, on "later", may chain into a rating dialog whose state lives in the default shared
 * preferences under "rating" and "ratingCount". The visible flag, kept by onResume, onStop and
 * onDestroy, decides whether playGame shows its dialog or falls back to a toast.
 */
package com.dradevik.textures.pack.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.TextureApplication;
import com.dradevik.textures.pack.texturecommons.AddonObject;
import com.dradevik.textures.pack.texturecommons.DescriptionObject;
import com.dradevik.textures.pack.texturecommons.RecyclerViewClickTool;
import com.dradevik.textures.pack.texturecommons.Textures;
import com.dradevik.textures.pack.texturefragments.adapters.AddonDetailsAdapter;
import com.dradevik.textures.pack.texturefragments.adapters.TexturesListAdapter;
import com.dradevik.textures.pack.utils.DialogUtils;
import com.dradevik.textures.pack.utils.NetUtils;
import com.dradevik.textures.pack.utils.adutils.AdsListener;
import com.dradevik.textures.pack.utils.downloadutils.ApplyMcpeBehavior;
import com.dradevik.textures.pack.utils.downloadutils.ApplyMcpeTexture;
import com.dradevik.textures.pack.utils.downloadutils.ApplyTexturePack;
import com.dradevik.textures.pack.utils.downloadutils.GetMcpeMap;
import com.dradevik.textures.pack.utils.downloadutils.OnDownloadCompleteListener;

import java.util.ArrayList;

public class TextureDetailsActivity extends AppCompatActivity implements AdsListener {

    /**
     * Last path segment of the first texture URL, used as the download file name; set in
     * initRequridCode and overwritten by applyMcpeAddon for a chosen non-"0" URL. Example:
     * ".../packs/stone.zip" gives "stone.zip".
     */
    private  String mAddonTextureFileName;
    /**
     * Last path segment of the behavior URL, used to build the Download path in applyMcpeAddon.
     */
    private  String mAddonBehaviorFileName;
    /**
     * Item read from the intent extra keyed by R.string.addon_key; onCreate dereferences it right
     * away, so the extra must be present.
     */
    private AddonObject mObject;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    private RecyclerView guideRV;
    private RecyclerView lvTexures;
    private Button mButtonInstall;
    private Dialog mProgress;
    /**
     * Guide entries for the details list; initDetailsList calls getDesclist on it with no null
     * check, so this extra must be present too.
     */
    private DescriptionObject mObjectDetails;
    private SharedPreferences mAddonSharedPrefs;
    /**
     * Read by onAdClosed to choose between launching the game and starting the install; reset to
     * false whenever it is consumed.
     */
    private boolean isGameOpened = false;
    /**
     * True from onResume until onStop or onDestroy; a download can finish after the activity has
     * left the foreground, and playGame shows its dialog only while this is true.
     */
    private boolean visible = false;
    /**
     * Number of times cancel was pressed in the rating dialog, loaded from "ratingCount"; from 2
     * upward the "do not ask" button is shown.
     */
    private int rateCounter = 0;
    /**
     * Limits the rating prompt to once per activity instance; cleared when the prompt is shown and
     * again on its cancel button.
     */
    private boolean mCanShowRatdialog = true;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 212;
    /**
     * Set by GetPermissions when the permission is already held and by onRequestPermissionsResult;
     * only consulted on API 23+, where applyMCPEAddonMap installs only when it is true.
     */
    private boolean isPermissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texture_details);
        // Starts loading the interstitial early so it may be ready by the time the install button
        // is pressed.
        TextureApplication.manager.loadInterStitial();
        mObject = getIntent().getParcelableExtra(getString(R.string.addon_key));
        mObjectDetails = getIntent().getParcelableExtra(getString(R.string.addon_details_key));
        setActionBarTitle(mObject.getAddonName());
        // initRequridCode assigns mAddonSharedPrefs, so getRateCounter below must run after it or
        // it would read from a null field.
        initRequridCode();
        initDetailsList();
        rateCounter = getRateCounter();
    }

    /**
     * Sets up preferences, file names, the button label, the ad listener, the permission request
     * and the click listener; preferences come first because the rating methods read them.
     */
    private void initRequridCode() {

        mAddonSharedPrefs =  PreferenceManager.getDefaultSharedPreferences(TextureDetailsActivity.this);

        if (mObject!= null){
            // File names are the last path segment of the download URLs
            mAddonTextureFileName = mObject.getAddonUrlTextures().get(0).substring(mObject.getAddonUrlTextures().get(0).lastIndexOf("/") + 1, mObject.getAddonUrlTextures().get(0).length() );
            // When a URL has no "/", lastIndexOf returns -1 and the whole string is kept as the
            // name.
            mAddonBehaviorFileName = mObject.getAddonUrlBehavior().substring(mObject.getAddonUrlBehavior().lastIndexOf("/") + 1, mObject.getAddonUrlBehavior().length() );
        }
        mButtonInstall = findViewById(R.id.btn_addon_install);
        if (mObject!= null){

             // The label follows the same case-insensitive type rules as applyThis: "addon",
             // "texture", and anything else is treated as a map.
             if (mObject.getAddonType().equalsIgnoreCase("addon")){
                mButtonInstall.setText(getString(R.string.install_f) + " Addon" );
            } else if (mObject.getAddonType().equalsIgnoreCase("texture")) {
            mButtonInstall.setText(getString(R.string.install_f) + " Texture");
            } else {
              mButtonInstall.setText(getString(R.string.install_f) + " Map");
              }
        }
        // Makes this activity the receiver of the shared ad manager's callbacks; onRestart
        // registers an anonymous listener with the same logic.
        TextureApplication.manager.setAdlistener(this);
        // On API 23+ this asks for storage permission as soon as the screen opens; the answer
        // arrives later in onRequestPermissionsResult.
        GetPermissions(TextureDetailsActivity.this);
        initListenerz();
    }

    @Override
    public void onAdClosed() {
        // After the interstitial: launch the game if requested, otherwise start the install
        if (isGameOpened) {
            // Cleared before launching, so the next ad close goes back to the install path.
            isGameOpened = false;
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
            // getLaunchIntentForPackage gives null when the package has no launcher entry, and
            // then nothing is started.
            if (null != LaunchIntent)
                startActivity(LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER));
        } else {
            applyMCPEAddonMap();
        }
    }

    @Override
    public void onAdLoaded() {

    }

    private void initDetailsList() {
        guideRV = findViewById(R.id.rv_gun_addon_details);
        // One vertical column, so the guide entries lay out as a plain list.
        gaggeredGridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        AddonDetailsAdapter adapter = new AddonDetailsAdapter(mObjectDetails.getDesclist(),this," Guide");
        guideRV.setAdapter(adapter);
        guideRV.setLayoutManager(gaggeredGridLayoutManager);
    }

    /**
     * Puts the title in the toolbar's own TextView and clears the built-in title so it is not
     * shown twice; the up button it enables arrives as android.R.id.home in onOptionsItemSelected.
     */
    public void setActionBarTitle(String title) {

        Toolbar tbMain = findViewById(R.id.addon_toolbar);
        setSupportActionBar(tbMain);
        getSupportActionBar().setTitle("");
        TextView viewById = tbMain.findViewById(R.id.addon_toolbar_title);
        viewById.setText(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide, mirroring the forward transition used in moveToGuideActivity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Runs the checks in order: game installed, item present, network, then the storage permission
     * on API 23+. Each failed check shows its own message, a null item does nothing, and a missing
     * permission re-requests it instead of installing, so the user has to press install again once
     * it is granted.
     */
    private void applyMCPEAddonMap() {

        if (isPeInstalled()){
            if (mObject!=null){
                if (NetUtils.isNetExists(TextureDetailsActivity.this)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isPermissionGranted) {
                            applyThis();
                        } else
                            GetPermissions(TextureDetailsActivity.this);

                    } else {
                        applyThis();
                    }

                }
                else DialogUtils.dialogError(TextureDetailsActivity.this, getString(R.string.net_error_msg),getString( R.string.app_network_error_msg), "OK");
            }

        } else DialogUtils.dialogInstallMCPE(TextureDetailsActivity.this, getString(R.string.app_mcpe_error_title), getString(R.string.app_mcpe_error), getString(R.string.install));
    }

    /**
     * Example: an addon with two texture URLs opens texturesListDialog so one can be picked, while
     * an addon with one URL installs index 0 directly.
     */
    public void applyThis() {
        if (mObject.getAddonType().equalsIgnoreCase("addon")) {

            if (mObject.getAddonUrlTextures().size() > 1) {
                texturesListDialog(TextureDetailsActivity.this);
            } else applyMcpeAddon(0);
        } else if (mObject.getAddonType().equalsIgnoreCase("texture"))
            installMCPETexture(0);

        else applyMcpeMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

         // Both handled items fall through to the super call, whose result is returned for every
         // item.
         if (id == R.id.action_guide) {

            moveToGuideActivity();
        }
        else if (id == android.R.id.home){
            // Same exit animation as onBackPressed.
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        return super.onOptionsItemSelected(item);
    }

    private void moveToGuideActivity() {
        Intent intent = new Intent(this, TextureInstructionsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Creates a fresh progress dialog and hands it, the URL at pos and the texture folder under
     * external storage to ApplyMcpeTexture; on success playGame runs only if the game is still
     * installed, and on failure a retry toast is shown.
     */
    public void installMCPETexture( int pos){

        String url = mObject.getAddonUrlTextures().get(pos);
        createMainProgressDialog();
        ApplyMcpeTexture applyTexturePack = new ApplyMcpeTexture();
        applyTexturePack.applyTexture(TextureDetailsActivity.this, url, mProgress, new OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete(int type) {

                if (isPeInstalled())
                    playGame(type);
            }

            @Override
            public void onDownloadFailure() {
                Toast.makeText(TextureDetailsActivity.this, "Error while downloading! Retry", Toast.LENGTH_SHORT).show();
            }
            }, mAddonTextureFileName , Environment.getExternalStorageDirectory().toString() + getString(R.string.texture_filepath_mm),1);
    }

    /**
     * Downloads the first URL into the Download folder under mAddonTextureFileName, with the
     * game's worlds folder as the second path; success goes to playGame and failure shows a toast.
     */
    private void applyMcpeMap(){

        if (mObject!= null){
            createMainProgressDialog();
            GetMcpeMap getMcpeMap = new GetMcpeMap(TextureDetailsActivity.this);
            getMcpeMap.getMap(mObject.getAddonUrlTextures().get(0), mProgress, new OnDownloadCompleteListener() {
                @Override
                public void onDownloadComplete(int type) {
                    playGame(type);
                }

                @Override
                public void onDownloadFailure() {
                    Toast.makeText(getApplicationContext(), "Error. Retry!", Toast.LENGTH_SHORT).show();
                }
            }, Environment.getExternalStorageDirectory().toString() + "/Download/" + mAddonTextureFileName, Environment.getExternalStorageDirectory().getAbsolutePath()+ "/games/com.mojang/minecraftWorlds/",0);
        } else Toast.makeText(TextureDetailsActivity.this, "Error! Retry...!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Defaults to true until saveValues(false) stores the opt-out, which both the "do not ask"
     * button and getRatings do.
     */
    public boolean canRate() {
        return mAddonSharedPrefs.getBoolean("rating",true);
    }

    /**
     * Defaults to 0 on first run.
     */
    public int getRateCounter() {
        return mAddonSharedPrefs.getInt("ratingCount",0);
    }

    /**
     * Rate opens the store page if online and otherwise shows a network error. Cancel stores an
     * incremented counter and blocks further prompts in this instance, and "do not ask" stores
     * rating=false. Example: after two cancels across sessions rateCounter is 2, so the third
     * showing includes the "do not ask" button.
     */
    public void dialogRateApp(Context context, String title , String desc){

        final Dialog d = new Dialog(context);
        d.setContentView(R.layout.rating_d);
        TextView tv_title = d.findViewById(R.id.title);
        TextView tv_desc = d.findViewById(R.id.desc);
        Button btn_rate_us = d.findViewById(R.id.btn_d_rate_us_mm);
        Button btn_cancel = d.findViewById(R.id.btn_d_cancel_mm);
        Button btn_do_not = d.findViewById(R.id.btn_d_do_not_mm);

        // Below 2 the button keeps whatever visibility the layout gives it.
        if (rateCounter >= 2){
            btn_do_not.setVisibility(View.VISIBLE);
        }

        btn_do_not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                saveValues(false);
            }
        });

        btn_cancel.setText(getString(R.string.rd_cancel));

        tv_title.setText(title);
        tv_desc.setText(desc);

        btn_rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetUtils.isNetExists(TextureDetailsActivity.this)){
                    d.dismiss();
                    getRatings();
                } else {
                    d.dismiss();
                    DialogUtils.showNetworkErrorDialog(TextureDetailsActivity.this);
                }

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                mCanShowRatdialog = false;
                // Pre-increment keeps the field and the stored value equal.
                saveRateCounter(++rateCounter);
            }
        });
        d.show();
    }



    public void getRatings(){
        if (NetUtils.isNetExists
                (TextureDetailsActivity.this)) {
            saveValues(false);
            String playStoreAppLink = "market://details?id=";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(playStoreAppLink + getPackageName()));
            startActivity(intent);
        } else DialogUtils.showNetworkErrorDialog(TextureDetailsActivity.this);
    }

    public void saveRateCounter(int count){
        // apply writes to disk in the background, but reads through the same preferences see the
        // new value at once.
        SharedPreferences.Editor editor =mAddonSharedPrefs.edit();
        editor.putInt("ratingCount",count);
        editor.apply();
    }

    public void saveValues(boolean canRate){
        SharedPreferences.Editor editor =mAddonSharedPrefs.edit();
        editor.putBoolean("rating",canRate);
        editor.apply();
    }

    /**
     * Copies the addon's texture entries into a new list for the adapter; the clicked position is
     * passed to applyMcpeAddon as an index into getAddonUrlTextures, so the two lists must line up
     * entry for entry.
     */
    public void texturesListDialog(Context context){

        final Dialog d = new Dialog(context);
        ArrayList<Textures> textureslist = new ArrayList<>();
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.ly_dialog);
        Window window = d.getWindow();
        // Transparent window background so only the layout's own shape is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mObject!=null)
        for (int i=0; i<mObject.getAddonTexutres().size();i++)
            textureslist.add(mObject.getAddonTexutres().get(i));

        lvTexures = d.findViewById(R.id.rv_dialog_textures);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        lvTexures.setHasFixedSize(true);
        lvTexures.setLayoutManager(gridLayoutManager);
        TexturesListAdapter adapter = new TexturesListAdapter(textureslist,this);
        lvTexures.setAdapter(adapter);

        RecyclerViewClickTool.addTo(lvTexures).setOnItemClickListener(new RecyclerViewClickTool.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Dismissed before the install starts, so the progress dialog is not stacked under
                // this one.
                d.dismiss();
                applyMcpeAddon(position);
            }
        });

        d.show();
    }

    /**
     * Checks the network first, then logs the ad point. If an interstitial is loaded, the install
     * waits for onAdClosed; otherwise a new load starts if none is running and the install begins
     * at once.
     */
    private void initListenerz() {
        mButtonInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetUtils.isNetExists
                        (TextureDetailsActivity.this)) {

                    TextureApplication.logFbEvent("adShowPoint", "Download Texture Ad Event.");
                    if (TextureApplication.manager.isAdLoaded()) {
                        TextureApplication.manager.showInterstitial();
                    } else {
                        if (!TextureApplication.manager.isAdLoaded() && !TextureApplication.manager.isAdLoading()) {
                            TextureApplication.manager.loadInterStitial();
                        }
                        applyMCPEAddonMap();
                    }

                } else DialogUtils.dialogError(TextureDetailsActivity.this, getString(R.string.net_error_msg), getString(R.string.app_network_error_msg), "OK");

            }
        });
    }

    /**
     * A missing package throws NameNotFoundException, which leaves the result false. A found
     * package counts as installed only when its sourceDir and publicSourceDir match, ignoring
     * case.
     */
    public boolean isPeInstalled(){
        boolean isInstalled = false;
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.mojang.minecraftpe", 0);
            isInstalled = applicationInfo.sourceDir.equalsIgnoreCase(applicationInfo.publicSourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalled;
    }


    /**
     * Type 0 gets the map message, formatted with ": " plus the map name or with "" when there is
     * none; any other type gets the texture message. Example: map name "Castle" fills the format
     * with ": Castle".
     */
    public void playGame(int type) {

        String desc = null;

        // type 0 is a map download, anything else a texture or addon
        if (type == 0){

            if (mObject!=null && mObject.getMapName()!= null){
                desc = String.format(getString(R.string.dialog_map_installed_message_mm), ": "+ mObject.getMapName() );
            } else {
                desc = String.format(getString(R.string.dialog_map_installed_message_mm), "");
            }

        } else  desc = getString(R.string.dialog_texture_installed_message_mm);

        // A dialog is built only for an activity that is not finishing; otherwise, and also when
        // not visible or when showing fails, a toast reports that the item was added.
        if (!this.isFinishing()) {

            final Dialog d = new Dialog(TextureDetailsActivity.this);
            d.setCancelable(true);
            d.setCanceledOnTouchOutside(false);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.d_play_game);
            Window window = d.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView title = d.findViewById(R.id.d_play_title);
            TextView tv_desc = d.findViewById(R.id.d_play_desc_mm);
            TextView mTextViewNotification = d.findViewById(R.id.d_play_note);
            ImageView img_extra_icon = d.findViewById(R.id.d_play_img);
            TextView tv_addon = d.findViewById(R.id.d_play_other_desc);
            Button btn_ok = d.findViewById(R.id.btn_d_play_ok);
            Button btn_cancel = d.findViewById(R.id.btn_d_play_cancel);

            title.setText(getString(R.string.dialog_play_game_title));
            tv_desc.setText(desc);
            // An extra icon of 0 means none; when one is set, the guide row shows the item's own
            // guide text, or the default note if that text is empty.
            if (mObject != null && mObject.getAddonExtraIcon() != 0){
                if (!mObject.getAddonExtraGuide().equalsIgnoreCase("")){
                    tv_addon.setText(mObject.getAddonExtraGuide());
                } else tv_addon.setText(getString(R.string.dialog_guide_note_mm));

                img_extra_icon.setBackgroundResource(mObject.getAddonExtraIcon());
                tv_addon.setVisibility(View.VISIBLE);
                img_extra_icon.setVisibility(View.VISIBLE);
            }

            mTextViewNotification.setText(getString(R.string.dialog_mcpe_install_msg_mm));
            mTextViewNotification.setVisibility(View.VISIBLE);
            btn_ok.setText(getString(R.string.dialog_btn_ok));
            btn_cancel.setText(getString(R.string.dialog_btn_later));

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Re-enables the install button for another run.
                    mButtonInstall.setEnabled(true);
                    isGameOpened = true;
                    d.dismiss();
                        isGameOpened = false;
                        // Checks again because the game may have been removed while the dialog was
                        // open.
                        if (isPeInstalled()) {
                            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                            if (null != LaunchIntent)
                                startActivity(LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER));
                        } else
                            Toast.makeText(TextureDetailsActivity.this, "Install Minecraft PE", Toast.LENGTH_LONG).show();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();

                    // The rating prompt is offered only from "later", only if the user has not
                    // opted out, and at most once per instance.
                    if (canRate() && mCanShowRatdialog){
                        mCanShowRatdialog = false;
                        dialogRateApp(TextureDetailsActivity.this,"Install Addon?", "Please Rate Us and give us feedback.");
                    }
                }
            });


            // show can throw BadTokenException if the window token is gone; it is caught and
            // replaced by the same toast.
            try{
                if (visible)
                    d.show();
                else Toast.makeText(TextureDetailsActivity.this, "Addon has been Added. see Guide to activate it", Toast.LENGTH_LONG).show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                Toast.makeText(TextureDetailsActivity.this, "Addon has been Added. see Guide to activate it", Toast.LENGTH_LONG).show();
            }


        } else Toast.makeText(TextureDetailsActivity.this, "Addon has been Added. see Guide to activate it", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Cleared so downloads finishing after teardown do not try to show a dialog.
        visible = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }

    /**
     * A URL of "0" marks an entry with no separate texture: only the behavior URL is fetched,
     * through ApplyTexturePack into the behavior folder. Otherwise the behavior pack is fetched by
     * ApplyMcpeBehavior, with no progress dialog and empty callbacks, and the chosen texture by
     * ApplyTexturePack with progress. Only the texture's completion calls playGame.
     */
    private void applyMcpeAddon(int i) {

        String url = mObject.getAddonUrlTextures().get(i);
        if (url.equalsIgnoreCase("0")) {

            createMainProgressDialog();

            ApplyTexturePack applyTexturePack = new ApplyTexturePack();
            applyTexturePack.applyTexture(TextureDetailsActivity.this, mObject.getAddonUrlBehavior(), mProgress, new OnDownloadCompleteListener() {
                        @Override
                        public void onDownloadComplete(int type) {
                            if (isPeInstalled())
                                playGame(type);
                        }

                        @Override
                        public void onDownloadFailure() {
                        }

                    }, Environment.getExternalStorageDirectory().toString() + "/Download/" + mAddonBehaviorFileName,
                    Environment.getExternalStorageDirectory().toString() + getString(R.string.behavior_filepath_mm), 1 );
        }
        else {

            // Recomputed from the chosen URL, since the picked index may not be 0.
            mAddonTextureFileName = url.substring(url.lastIndexOf("/") + 1,url.length());

            ApplyMcpeBehavior applyMcpeBehavior = new ApplyMcpeBehavior();
            applyMcpeBehavior.applyBehavior(mObject.getAddonUrlBehavior(), new OnDownloadCompleteListener() {
                @Override
                public void onDownloadComplete(int type) {
                }

                @Override
                public void onDownloadFailure() {
                }
            }, Environment.getExternalStorageDirectory().toString() + "/Download/" + mAddonBehaviorFileName, Environment.getExternalStorageDirectory().toString() + getString(R.string.behavior_filepath_mm), 1);

            // Created after the behavior call, so the progress dialog passed on belongs to the
            // texture download.
            createMainProgressDialog();

            ApplyTexturePack applyTexturePack = new ApplyTexturePack();
            applyTexturePack.applyTexture(TextureDetailsActivity.this, url, mProgress, new OnDownloadCompleteListener() {
                        @Override
                        public void onDownloadComplete(int type) {
                            if (isPeInstalled())
                                playGame(type);
                        }
                        @Override
                        public void onDownloadFailure() {
                        }}, Environment.getExternalStorageDirectory().toString() + "/Download/" + mAddonTextureFileName,
                    Environment.getExternalStorageDirectory().toString() + getString(R.string.texture_filepath_mm), 1);
        }
    }

    private void createMainProgressDialog(){
        // A new dialog for each download; the field always refers to the most recent one.
        mProgress = new Dialog(this, R.style.dialog_download_style);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After returning from another screen, this registers a listener with the same logic as
        // onAdClosed, so ad closes on the shared manager again lead to this activity's launch or
        // install path.
        TextureApplication.manager.setAdlistener(new AdsListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
                if (isGameOpened) {
                    isGameOpened = false;
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                    if (null != LaunchIntent)
                        startActivity(LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER));
                } else {
                    applyMCPEAddonMap();
                }
            }
        });
    }

    /**
     * Returns true only on API 23+ with the permission already held, and false while a request is
     * pending or below API 23; the calls shown here ignore the return and use isPermissionGranted
     * instead.
     */
    private boolean GetPermissions(final Context mContext){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                Activity activity = (Activity) mContext;
                // After an earlier denial, a rationale dialog is shown first and its button makes
                // the request; otherwise the request is made directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("Permission to access the SD-CARD is required for this app to Download Map. Please grant permission...!");
                    builder.setPositiveButton(R.string.grantPermission, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ActivityCompat.requestPermissions((Activity) mContext,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_STORAGE);

                        }
                    });
                    builder.create().show();
                } else ActivityCompat.requestPermissions(activity,  new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                // The request's answer arrives later in onRequestPermissionsResult.
                return false;
            } else isPermissionGranted = true;
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case REQUEST_WRITE_STORAGE: {
                // grantResults follows the order of the requested array: index 0 is
                // ACCESS_COARSE_LOCATION, index 1 is WRITE_EXTERNAL_STORAGE, which alone decides. An
                // empty array comes from an interrupted request and counts as denied.
                if (grantResults.length != 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = true;
                } else {
                    isPermissionGranted = false;
                    Toast.makeText(TextureDetailsActivity.this, "Permission is Required to GetMcpeMap.Enable Permission and restart App...!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
