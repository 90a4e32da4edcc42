/*
 * Builds the intro screen: it makes four SlideObject entries from string resources and asset image
 * paths, hands them to a SlidePagerAdapter on the ViewPager, and wires the start button to open
 * MainScreen. It implements the guide fragment's interaction listener with an empty callback.
 */
package com.dradevik.textures.pack.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.data.SlideObject;
import com.dradevik.textures.pack.texturefragments.SlideGuideFragment;
import com.dradevik.textures.pack.texturefragments.adapters.SlidePagerAdapter;

import java.util.ArrayList;

/**
 * The intro: three slides and the guide page, and a button that goes on to the main screen.
 */
public class SlidingActivity extends AppCompatActivity implements SlideGuideFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding);

        // SlidePagerAdapter shows positions 0 to 2 as slides and position 3 as the guide page.
        ArrayList<SlideObject> slides = new ArrayList<>();
        slides.add(new SlideObject(getString(R.string.slide_title_1), getString(R.string.slide_msg_1), "file:///android_asset/images/type0.jpg"));
        slides.add(new SlideObject(getString(R.string.slide_title_2), getString(R.string.slide_msg_2), "file:///android_asset/images/type1.jpg"));
        slides.add(new SlideObject(getString(R.string.slide_title_3), getString(R.string.slide_msg_3), "file:///android_asset/images/type2.jpg"));
        // The guide entry carries only a title; its message and image are empty strings.
        slides.add(new SlideObject(getString(R.string.slide_title_guide), "", ""));

        ViewPager pager = findViewById(R.id.vp_slides);
        pager.setAdapter(new SlidePagerAdapter(getSupportFragmentManager(), slides));

        Button start = findViewById(R.id.btn_slides_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish() after starting MainScreen takes the intro off the back stack,
                // so Back from the main screen does not return here. The transition override must
                // follow startActivity directly for it to apply to that start.
                startActivity(new Intent(SlidingActivity.this, MainScreen.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
