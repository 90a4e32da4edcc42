/*
 * Shows a scrolling guide of HTML text blocks with images for a weapons mod, plus two install
 * buttons that download the mod archive to external storage once the user passes a chain of gates.
 * A button tap goes through a rating gate and an interstitial-ad gate before reaching
 * gotoNextAcitvity. That method checks network, read-storage permission and that a launcher
 * package is installed, then hands the download to ImportMcpeMod with a progress dialog. When an
 * ad is shown instead, the tap ends there, and a ModEvent posted on EventBus later re-runs the
 * checks through onModEvent. A nested AsyncTask copies a URL to a file under the game's folder,
 * unzips it and records a flag in the default SharedPreferences.
 */
package com.dradevik.textures.pack.texturefragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.TextureApplication;
import com.dradevik.textures.pack.texturecommons.AddonDescObject;
import com.dradevik.textures.pack.texturecommons.ModEvent;
import com.dradevik.textures.pack.texturefragments.adapters.ModListAdapter;
import com.dradevik.textures.pack.utils.CommonUtils;
import com.dradevik.textures.pack.utils.DialogUtils;
import com.dradevik.textures.pack.utils.NetUtils;
import com.dradevik.textures.pack.utils.adutils.AdsManager;
import com.dradevik.textures.pack.utils.downloadutils.ImportMcpeMod;
import com.dradevik.textures.pack.utils.downloadutils.ImportModTextureFile;
import com.dradevik.textures.pack.utils.downloadutils.MCPEZipUtils;
import com.dradevik.textures.pack.utils.downloadutils.OnDownloadCompleteListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
* Mod List Detail 
* */
public class TextureModListFragment extends Fragment {
    /**
     * Bundle keys used by newInstance to store its two strings and by onCreate to read them back;
     * both sides must use the same key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private AppCompatButton mButtonInstallMod, mButtonInstallTexture;

    private Context mContext;

    /**
     * Read in gotoNextAcitvity to choose between installMod and installTexture; both click
     * handlers reset it to false before their checks run.
     */
    private boolean btn_mod_selected = false;

    /**
     * Rebuilt from scratch on every importGuideData call, so a recreated view never shows
     * duplicate guide entries.
     */
    ArrayList<AddonDescObject> mGuideDataList;

    private String mParam1;
    private String mParam2;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    RecyclerView guideRV;
    /**
     * Default app-wide preferences, shared with CommonUtils.isRatingEnabled and
     * DialogUtils.dialogAppRating, which read the rating state from them, and with the AsyncTask,
     * which writes the sounds flag here.
     */
    private SharedPreferences mModSharedPrefs;
    /**
     * Replaced by initProgressDialog on each install attempt and passed to the importer, which
     * owns showing and dismissing it.
     */
    private Dialog mProgress;
    /**
     * Last path segment of the mod URL, used as the file name under the external Download folder.
     */
    private String mMcpeModFileName;
    private String mTextureFile;
    private String soundkey;

    /**
     * Request code passed to requestPermissions; a result handler must compare against this value
     * to recognise the storage request.
     */
    private final static int MY_PERMISSIONS_REQUEST_STORAGE = 5;

    /**
     * Values go through setArguments rather than fields, because the framework keeps fragment
     * arguments when it recreates the fragment and reapplies them, while plain fields would be
     * lost.
     */
    public static TextureModListFragment newInstance(String param1, String param2) {
        TextureModListFragment fragment = new TextureModListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty public constructor is required so the framework can re-instantiate the fragment on
     * recreation; data must come through newInstance's arguments.
     */
    public TextureModListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context is cached once here and reused by click handlers and callbacks that run
        // after onCreate.
        mContext = getContext();

        mModSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Takes everything after the last slash: for a/b/mod.zip, lastIndexOf gives 3, plus 1 is
        // 4, giving mod.zip; with no slash, lastIndexOf returns -1, plus 1 is 0, so the whole
        // string is kept.
        mMcpeModFileName = TextureApplication.MOD_FILE_URL_1.substring(TextureApplication.MOD_FILE_URL_1.lastIndexOf("/") + 1);
        mTextureFile = "".substring("".lastIndexOf("/") + 1);
        soundkey = "".substring("".lastIndexOf("/") + 1);

        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance, so both params stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here too would add it twice.
        View view = inflater.inflate(R.layout.fragment_texture_mod_list_mm, container, false);

        // The list and both buttons are wired on every view creation, so listeners always point at
        // the current view's widgets.
        importGuideData(view);

        return view;
    }

    /**
     * Fills the guide list, attaches it to the RecyclerView and installs the same gated click flow
     * on both buttons. Each entry passes an HTML body, an asset image URI and a short label to
     * AddonDescObject, and ModListAdapter renders them in insertion order.
     */
    public void importGuideData(View view) {
        mGuideDataList = new ArrayList<>();

        // HTML entities such as &#8217; and &amp; are kept escaped because the adapter is handed
        // the markup as-is to render it.
        mGuideDataList.add(new AddonDescObject("<h2>AK47s, rocket launchers, grenades and glocks are just few of the existing guns in what today is the most advanced weapons mod for MCPE. DesnoGuns comes with a custom user interface for each weapon and an advanced weapon system including things like ammunations and unique crafting recipes for each weapon. \n" +
                "More than 40 weapons are included in the mod. Everything from handguns to massive rocket launchers and handheld throwable items like grenades and molotovs.</h2>\n" +
                "<h2>How to get a weapon and use it?</h2>\n" +
                "<p>First of you need to craft a weapon. Most of the weapons are crafted with redstone, iron ingots and gunpowder and the specific ammo based on what weapon you want to craft.</p>" +
                "<p>Different weapons use different user interfaces. For example, with one button on each side of the screen you can choose whether to shoot or to aim. Exactly how each weapon works is quite self-explanatory in-game and that&#8217;s one of the clear advantages with the mod.</p> <p>Custom user interface (UI) for different weapons. Below is the UI for the M40A3 sniper rifle.</p>" +
                "<p>Some weapons have iron sight when aiming. You can disable it if you don&#8217;t like it. Simply get the <em>DesnoGuns Info</em> item and use it to open the settings.</p>", "file:///android_asset/images/desnoguns22.png", "Addon"));
        mGuideDataList.add(new AddonDescObject("<h2>IDs &amp; Crafting Recipes</h2>\n" +
                "<h3>Items</h3><ul><li>&#9755 DesnoGuns Info (3365) &#8211; 1 Wood</li><br/>" +
                "<li>&#9755 Knife (3320) &#8211; 3 Iron Ingots</li><br/><li>&#9755 Parachute (3321) &#8211; 3 Wool + 3 Strings</li><br/>" +
                "<li>&#9755 Medical Kit (3322) &#8211; 3 Mushrooms + 2 Apples</li><br/><li>&#9755 Riot Shield (3323) &#8211; 2 Glass Panes + 1 Iron Ingot</li><br/>" +
                "<li>&#9755 Binoculars (3324) &#8211; 2 Glass + 5 Iron Ingots</li><br/><li>&#9755 Zoom Binoculars (PRO) (3325) &#8211; 2 Glass + 4 Iron Ingots + 1 Redstone</li><br/>" +
                "</ul><h3>Ammunations</h3>\n" +
                "<ul>\n" +
                "<li>&#9755 Assault Rifle Ammo (3340) &#8211; 1 Iron Ingot + 1 Gunpowder</li><br/>" +
                "<li>&#9755 Sub Machine Ammo (3341) &#8211; 1 Iron Ingot + 1 Gunpowder</li><br/>" +
                "<li>&#9755 Light Machine Ammo (3342) &#8211; 2 Iron Ingots + 2 Gunpowders</li><br/>" +
                "<li>&#9755 Sniper Rifle Ammo (3343) &#8211; 2 Iron Ingots + 1 Gunpowders</li><br/>" +
                "<li>&#9755 Shotgun Ammo (3344) &#8211; 1 Iron Ingot + 2 Gunpowders</li><br/>" +
                "<li>&#9755 Machine Pistol Ammo (3345) &#8211; 1 Iron Ingot + 1 Gunpowder</li><br/>" +
                "<li>&#9755 Handgun Ammo (3346) &#8211; 1 Iron Ingot</li><br/>" +
                "<li>&#9755 Launcher Ammo (3347) &#8211; 5 Gun Powders</li><br/>" +
                "<li>&#9755 Minigun Ammo (3348) &#8211; 4 Iron Ingots + 2 Gun Powders + 1 Redstone</li><br/>" +
                "<li>&#9755 Explosive Arrow (3349) &#8211; 2 Gunpowders + 1 Arrow</li><br/>" +
                "</ul>" +
                "<p><strong>Weapons</strong></p>\n" +
                "<ul>\n" +
                "<li>&#9755 AA-12 (509) &#8211; 1 Shotgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 .44 Magnum (3346) &#8211; 1 Handgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 AK47 (460) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 AK74 (461) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 AT4 (462) &#8211; 1 Launcher Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 AUG (463) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Barret Explosive (464) &#8211; 1 Sniper Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Barret (465) &#8211; 1 Sniper Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Bizon (466) &#8211; 1 Sub Machine Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Desert Eagle (467) &#8211; 1 Handgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Desert Eagle Gold (468) 1 Handgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Dragunov (469) &#8211; 1 Sniper Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 FNSCAR (470) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Crossbow (3368) &#8211; 1 Arrow + 2 Iron Ingots + 1 Redstone + 3 Strings</li><br/>" +
                "<li>&#9755 Crossbow Explosive (3367) &#8211; 1 Explosive Arrow + 2 Iron Ingots + 1 Redstone + 3 Strings</li><br/>" +
                "<li>&#9755 G3 (471) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 G36 (472) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 GL1 (473) &#8211; 1 Launcher Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 GL6 (474) &#8211; 1 Launcher Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Glock (475) &#8211; 1 Machine Pistol Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Incendiary Grenade Launcher (510) &#8211; 1 Launcher Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 L86 (476) &#8211; 1 Light Machine Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 L96 (477) &#8211; 1 Sniper Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M9 (478) &#8211; 1 Handgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M14 (479) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M16A4 (480) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M21 (481) &#8211; 1 Sniper Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M40A3 Ice (482) &#8211; 1 Sniper Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M40A3 (483) &#8211; 1 Sniper Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M60E4 (484) &#8211; 1 Light Machine Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M72LAW (485) &#8211; 1 Launcher Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M249 (486) &#8211; 1 Light Machine Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M1014 (487) &#8211; 1 Shotgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 M1887 (488) &#8211; 1 Shotgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Makarov (489) &#8211; 1 Handgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Minigun (490) &#8211; 1 Minigun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Mini-Uzi (491) &#8211; 1 Machine Pistol Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 MP5 (492) &#8211; 1 Sub Machine Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 MTAR (493) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 MSR (3369) &#8211; 4 Iron Ingots + 2 Redstones + 1 Super Rifle Ammo</li><br/>" +
                "<li>&#9755 Multiple Rocket Launcher (3375) &#8211; 4 Iron Ingots 2 Redstones + 1 Launcher Ammo</li><br/>" +
                "<li>&#9755 P90 (494) &#8211; 1 Sub Machine Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 R700 (495) &#8211; 1 Sniper Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Ray Gun (3376)</li><br/>" +
                "<li>&#9755 Remington 870 (496) + 1 Shotgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 RPD (497) &#8211; 1 Light Machine Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 RPG (498) &#8211; 1 Launcher Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 RPK (499) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 SG550 (500) &#8211; 1 Assault Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 SIGP226 (501) &#8211; 1 Handgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Skorpion (502) &#8211; 1 Machine Pistol Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 SPAS-12 (503) &#8211; 1 Shotgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 USP (504) &#8211; 1 Handgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 W1200 (505) &#8211; 1 Shotgun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Winter Minigun (506) &#8211; 1 Minigun Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "<li>&#9755 Winter Sniper (507) &#8211; 1 Sniper Rifle Ammo + 4 Iron Ingots + 2 Redstones</li><br/>" +
                "</ul>\n" +
                "<h3>Grenades</h3>\n" +
                "<ul>\n" +
                "<li>&#9755 Grenade (3300) &#8211; 4 Iron Ingots + 1 Gunpowder</li><br/>" +
                "<li>&#9755 Fragment Grenade (3301) &#8211; 4 Grenades</li><br/>" +
                "<li>&#9755 Molotov (3302) &#8211; 8 Glass + 1 Gunpowder</li><br/>" +
                "<li>&#9755 Smoke Grenade (3303) + 1 Iron Ingot + 1 Sugar + 1 Sand</li><br/>" +
                "</ul>\n" +
                "<p><strong>Armor</strong></p>\n" +
                "<ul>\n" +
                "<li>&#9755 Juggernaut Helmet (3285) &#8211; 1 iron ingot + 4 cactus green</li><br/>" +
                "<li>&#9755 Juggernaut Body (3286) &#8211; 4 iron ingots + 4 cactus green</li><br/>" +
                "<li>&#9755 Juggernaut Pants (3287) &#8211; 4 iron ingots + 3 cactus green</li><br/>" +
                "<li>&#9755 Juggernaut Boots (3288) &#8211; 2 iron ingots + 2 cactus green</li><br/>" +
                "</ul>", "file:///android_asset/images/desnoguns3.png", "Mod"));
        // Entries after the first two are shorter captions paired with their own screenshot
        // assets; their order here is the order shown on screen.
        mGuideDataList.add(new AddonDescObject("<p>Custom user interface (UI) for different weapons. Below is the UI for the M40A3 sniper rifle.</p>", "file:///android_asset/images/desnoguns2.png", "Addon"));
        mGuideDataList.add(new AddonDescObject("0", "file:///android_asset/images/desnoguns1.png", "Addon"));
        mGuideDataList.add(new AddonDescObject("<p>Some weapons have iron sight when aiming. You can disable it if you don&#8217;t like it. Simply get the <em>DesnoGuns Info</em> item and use it to open the settings.</p>", "file:///android_asset/images/desnoguns5.jpg", "Mod"));
        mGuideDataList.add(new AddonDescObject("<p>Exoskeleton:</p>", "file:///android_asset/images/desnoguns6.jpg", "Mod"));

        // The layout must contain rv_gun_mod_details, btn_mod_install and btn_texture_install, or
        // the calls below throw.
        guideRV = view.findViewById(R.id.rv_gun_mod_details);

        // The adapter receives the list reference itself, so entries must be added before this
        // point or the adapter must be notified of later changes.
        ModListAdapter adapter = new ModListAdapter(mGuideDataList, mContext, " Guide");
        guideRV.setAdapter(adapter);
        // A vertical LinearLayoutManager stacks the guide entries one per row; without a layout
        // manager the RecyclerView draws nothing.
        guideRV.setLayoutManager(new LinearLayoutManager(mContext));

        mButtonInstallMod = view.findViewById(R.id.btn_mod_install);
        mButtonInstallTexture = view.findViewById(R.id.btn_texture_install);

        // Gate order matters: when TextureApplication.value is 1 and rating is enabled, the rating
        // dialog wins; otherwise, with rating enabled, a loaded ad is shown; if no ad is loaded,
        // the flow proceeds only when the ad state is idle and no load is running, and if a load
        // is still running the tap does nothing; with rating disabled it proceeds directly.
        mButtonInstallMod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_mod_selected = false;
                if (TextureApplication.value == 1 && CommonUtils.isRatingEnabled(mModSharedPrefs)) {
                    DialogUtils.dialogAppRating(mContext, "Install Map?", "Please Rate this App to unlock this Map", mModSharedPrefs);
                } else if (CommonUtils.isRatingEnabled(mModSharedPrefs)) {
                    if (TextureApplication.manager.isAdLoaded()) {
                        // The tag is set before showInterstitial so whatever handles the ad's
                        // closing can tell which screen requested it.
                        TextureApplication.sCurrentTag = TextureApplication.CurrentTag.ModTag;
                        TextureApplication.manager.showInterstitial();
                    } else if (AdsManager.myAdStatus == AdsManager.AdsState.STATE_IDL && !TextureApplication.manager.isAdLoading()) {
                        gotoNextAcitvity();
                    }
                } else {
                    gotoNextAcitvity();
                }
            }
        });

        // This handler runs the same gates as the mod button and also sets the mod tag, so both
        // buttons end in the same follow-up after an ad.
        mButtonInstallTexture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_mod_selected = false;
                if (TextureApplication.value == 1 && CommonUtils.isRatingEnabled(mModSharedPrefs)) {
                    DialogUtils.dialogAppRating(mContext, "Install Map?", "Please Rate this App to unlock this Map", mModSharedPrefs);
                } else if (CommonUtils.isRatingEnabled(mModSharedPrefs)) {
                    if (TextureApplication.manager.isAdLoaded()) {
                        TextureApplication.sCurrentTag = TextureApplication.CurrentTag.ModTag;
                        TextureApplication.manager.showInterstitial();
                    } else if (AdsManager.myAdStatus == AdsManager.AdsState.STATE_IDL && !TextureApplication.manager.isAdLoading()) {
                        gotoNextAcitvity();
                    }
                } else {
                    gotoNextAcitvity();
                }
            }
        });
    }

    /**
     * Runs the checks in a fixed order (network, read-storage permission, launcher package,
     * network again), and each failure shows its own dialog, so the user sees only the first unmet
     * requirement. Install work starts only after all checks pass.
     */
    private void gotoNextAcitvity() {
        if (NetUtils.isNetExists(mContext)) {
            // Only READ_EXTERNAL_STORAGE is checked here, although initpermissions asks for both
            // read and write in one request.
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // The launcher package must be present because the downloaded mod is meant to be
                // loaded through it; without it the user is sent to an install dialog.
                if (CommonUtils.isAppInstalled(mContext, "net.zhuoweizhang.mcpelauncher")) {
                    // Network is tested again right before downloading because connectivity can
                    // change while earlier dialogs or checks ran.
                    if (NetUtils.isNetExists(mContext)) {
                        if (btn_mod_selected) {
                            installMod();
                        } else {
                            installTexture();
                        }

                        installMod();
                    } else {
                        DialogUtils.dialogError(mContext, getString(R.string.app_error), "Turn WiFi ON and Retry", "OK");
                    }
                } else {
                    DialogUtils.dialogInstallBl(mContext, getString(R.string.app_error), "Install BlockLauncher first then Retry! ", "GO");
                }
            } else {
                // Shows this fragment's own dialog rather than a DialogUtils one, because its
                // button must call back into initpermissions on this instance.
                dialogGrantPermission(mContext, getString(R.string.app_error), "Grant write permission to downlaod Mod", "Grant");
            }
        } else {
            DialogUtils.dialogError(mContext, getString(R.string.app_error), "Turn WiFi ON and Retry", "OK");
        }
    }

    /**
     * Only forwards the result; nothing here reacts to a grant, so the user must tap an install
     * button again to re-run the checks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the mod download when the URL is set, saving it as Download/<mMcpeModFileName> on
     * external storage. Success is handled entirely inside ImportMcpeMod, and a failure shows a
     * toast.
     */
    private void installMod() {
        // A new dialog is created before the URL check, so mProgress is fresh for this attempt
        // even when the download is not started.
        initProgressDialog();
        if (TextureApplication.MOD_FILE_URL_1 != null && !TextureApplication.MOD_FILE_URL_1.equalsIgnoreCase("")) {
            // The importer receives the activity, not the cached context, so it can show UI bound
            // to the current activity.
            ImportMcpeMod importModFile = new ImportMcpeMod(getActivity());
            importModFile.importMod(TextureApplication.MOD_FILE_URL_1, mProgress, new OnDownloadCompleteListener() {
                @Override
                public void onDownloadComplete(int data) {

                }

                @Override
                public void onDownloadFailure() {
                    // The callback can arrive after the fragment has lost its context, so the
                    // toast is skipped when mContext is null instead of building one with no
                    // context.
                    if (mContext != null) {
                        Toast.makeText(mContext, "Error. Retry!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, Environment.getExternalStorageDirectory().toString() + "/Download/" + mMcpeModFileName, 0);
        } else {
            Toast.makeText(mContext, "Error! Retry...!", Toast.LENGTH_SHORT).show();
        }
    }

    private void initProgressDialog() {
        // Only constructs the dialog with the download style; showing and updating it is left to
        // the importer it is passed to.
        mProgress = new Dialog(mContext, R.style.dialog_download_style);
    }

    /**
     * Requests are only made when an activity exists and is not finishing. Read and write
     * storage are asked for in one request, with request code 5.
     */
    public void initpermissions() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Request only when no rationale needs to be shown
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        android.Manifest.permission.READ_CONTACTS)) {
                    // Requested through the activity, so the result is delivered to the activity's
                    // handler rather than this fragment's onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_STORAGE);
                }
            }
        }
    }

    /**
     * Builds a single-button alert whose neutral button triggers the runtime permission request
     * and then dismisses the alert.
     */
    public void dialogGrantPermission(Context context, String title, String msg, String buttontext) {
        // The custom AppCompat style is passed at build time because a dialog's theme cannot be
        // changed after it is created.
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setMessage(msg);
        alertDialog.setTitle(title);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, buttontext, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Requesting before dismissing keeps the activity reference valid for the
                // permission call, since initpermissions itself returns early when the activity is
                // finishing.
                initpermissions();
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Starts the background file copy and, independently, either a texture import with a progress
     * dialog or an error toast. The AsyncTask and the importer do not wait on each other, so both
     * can be in flight at once.
     */
    public void downloadTexture() {
        // execute must be called on the main thread, and each AsyncTask instance runs once, so a
        // new instance is created per call.
        new DownloadFileAsync().execute("");
        initProgressDialog();
        if (!"".equalsIgnoreCase("")) {
            ImportModTextureFile importModFile = new ImportModTextureFile(getActivity());
            importModFile.importTexture("", mProgress, new OnDownloadCompleteListener() {
                @Override
                public void onDownloadComplete(int data) {

                }

                @Override
                public void onDownloadFailure() {
                    Toast.makeText(getContext(), "Error! Retry...!", Toast.LENGTH_SHORT).show();
                }
            }, Environment.getExternalStorageDirectory().toString() + "/Download/" + mTextureFile, 0);
        } else {
            Toast.makeText(getContext(), "Error! Retry...!", Toast.LENGTH_SHORT).show();
        }
    }

    private void installTexture() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps each register paired with an
        // unregister, so events reach this fragment only while it is visible, and a repeated
        // onStart never registers it twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread whatever thread posted it, which the
     * dialogs and toasts in gotoNextAcitvity require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModEvent(ModEvent modEvent) {
        gotoNextAcitvity();
    }

    /**
     * Non-static inner task, so it holds a reference to the fragment and reads its soundkey and
     * mModSharedPrefs fields. doInBackground runs off the main thread, and onPostExecute runs back
     * on the main thread after it returns.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask guarantees the background
         * step finishes before the post step sees this field.
         */
        File soundfile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            int count;
            try {
                // The target file is assigned before any network work, so it is non-null in
                // onPostExecute even when the download itself fails.
                soundfile = new File(Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/" + soundkey);

                // Only the first argument is used as the URL; any extra arguments are ignored.
                URL url1 = new URL(url[0]);
                URLConnection conection = url1.openConnection();
                conection.connect();
                // The content length is only logged, not used to size the buffer or report
                // progress; it is -1 when the server does not send a length.
                int lenghtOfFile = conection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                // openStream opens a second connection to the same URL; the earlier connect call
                // served only to read the length.
                InputStream input = new BufferedInputStream(url1.openStream());
                OutputStream output = new FileOutputStream(soundfile);
                // Copies in 1024-byte chunks; read returns -1 at end of stream, and count limits
                // each write to the bytes actually read, so a short last chunk is written
                // correctly.
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure, whether a bad URL, a network error or a file error, is caught here
                // and the method still returns null, so onPostExecute runs the same way either
                // way.
                e.toString();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String unused) {
            // mkdir creates only this last folder level, and it returns false when the folder
            // already exists; that result is not checked.
            File mcpedir = new File(Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/MCPE_MECH");
            mcpedir.mkdir();
            // The archive is unpacked into the folder made above, and only the null check guards
            // this call; the file's contents are not verified first.
            if (soundfile != null)
                MCPEZipUtils.unpackZip(soundfile, mcpedir);
            // apply writes asynchronously without blocking the main thread; the flag is set
            // whenever the task finishes, whatever the download step did.
            SharedPreferences.Editor editor = mModSharedPrefs.edit();
            editor.putString("GunModSounds", "OK");
            editor.apply();
        }

    }
}
