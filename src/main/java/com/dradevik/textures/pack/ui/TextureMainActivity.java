/*
 * Runs the main screen and also routes ad-close callbacks. Each time the activity is created or
 * restarted, it registers an AdsListener on TextureApplication.manager. When an ad closes, that
 * listener posts an AddonEvent, MapEvent or ModEvent on the default EventBus according to
 * TextureApplication.sCurrentTag. Page switching keeps currentPos in step with the flipper so the
 * slide direction can be chosen per click. The three section fragments are added only on a fresh
 * start.
 */
package com.dradevik.textures.pack.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.TextureApplication;
import com.dradevik.textures.pack.texturecommons.AddonEvent;
import com.dradevik.textures.pack.texturecommons.MapEvent;
import com.dradevik.textures.pack.texturecommons.ModEvent;
import com.dradevik.textures.pack.texturefragments.TextureAddonFragment;
import com.dradevik.textures.pack.texturefragments.TextureMapFragment;
import com.dradevik.textures.pack.texturefragments.TextureModFragment;
import com.dradevik.textures.pack.utils.adutils.AdsListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Main screen. A segmented button group switches the pages of a ViewFlipper, and the texture,
 * add-on and mod sections are added into its three pages.
 */
public class TextureMainActivity extends AppCompatActivity {

    private ViewFlipper myViewFlipperMM;
    private SegmentedButtonGroup sbGroupMM;
    private Animation move_in_left, move_in_right, move_out_right, move_out_left;
    /**
     * Index of the page on show; starts at 0, the child a ViewFlipper shows first, and is updated
     * after each click.
     */
    private int currentPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texture_main);

        myViewFlipperMM = findViewById(R.id.viewflipper_mm);
        sbGroupMM = findViewById(R.id.sb_main_mm);
        initFliperAnims();
        initListenerz();
        // A recreated activity gets its sections back from the saved state.
        if (savedInstanceState == null)
            initFragments();
        setAdsListener();
    }

    private void initFragments() {
        // commitAllowingStateLoss commits even if the activity's state has already been saved,
        // where commit would throw.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_map_container_mm, new TextureMapFragment())
                .add(R.id.fl_addon_container_mm, new TextureAddonFragment())
                .add(R.id.fl_mod_container_mm, new TextureModFragment())
                .commitAllowingStateLoss();
    }

    private void initFliperAnims() {
        //initialize animations
        move_in_left = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        move_in_right = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        move_out_left = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        move_out_right = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        // The starting pair slides the new page in from the right and the old one out to the left,
        // the same pair a click on a higher segment chooses.
        myViewFlipperMM.setInAnimation(move_in_right);
        myViewFlipperMM.setOutAnimation(move_out_left);
    }

    private void initListenerz() {
        sbGroupMM.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                // The clicked segment's page is shown. A higher index slides it in from the right,
                // any other index with the reverse slide.
                if (currentPos < position) {
                    myViewFlipperMM.setInAnimation(move_in_right);
                    myViewFlipperMM.setOutAnimation(move_out_left);
                } else {
                    myViewFlipperMM.setInAnimation(move_in_left);
                    myViewFlipperMM.setOutAnimation(move_out_right);
                }
                // The animations are set first because setDisplayedChild starts them, and
                // currentPos is updated only afterwards, so the comparison uses the previous page.
                // For example, from page 0 a click on segment 2 slides in from the right; a
                // following click on segment 1 compares 2 < 1, which is false, and slides the
                // other way.
                myViewFlipperMM.setDisplayedChild(position);
                currentPos = position;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another activity registers a fresh listener on the shared manager again,
        // as onCreate does.
        setAdsListener();
    }

    private void setAdsListener() {
        TextureApplication.manager.setAdlistener(new AdsListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

                // The event type follows the tag the application last stored; with any other tag
                // value, closing an ad posts nothing.
                if (TextureApplication.sCurrentTag == TextureApplication.CurrentTag.AddonTag)
                    EventBus.getDefault().post(new AddonEvent());
                else if (TextureApplication.sCurrentTag == TextureApplication.CurrentTag.MapTag)
                    EventBus.getDefault().post(new MapEvent());
                else if (TextureApplication.sCurrentTag == TextureApplication.CurrentTag.ModTag)
                    EventBus.getDefault().post(new ModEvent());
            }
        });
    }

}
