/*
 * Shows a guide screen with three vertical lists, for add-ons, textures and maps, each filled from
 * string resources and bundled asset images. onCreate inflates the layout before setting up the
 * toolbar and building the lists, because both steps look up views in that layout. Each list gets
 * its own AddonDescObject list and AddonHelpAdapter. The toolbar's up button closes the screen
 * with a sideways slide.
 */
package com.dradevik.textures.pack.ui;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturecommons.AddonDescObject;
import com.dradevik.textures.pack.texturefragments.SlideGuideFragment;
import com.dradevik.textures.pack.texturefragments.adapters.AddonHelpAdapter;

import java.util.ArrayList;

public class TextureInstructionsActivity extends AppCompatActivity {

    ArrayList<AddonDescObject> mGuideDataList;
    private RecyclerView guideRVTexture;
    private RecyclerView guideRVMap;
    private ArrayList<AddonDescObject> mGuideDataListMap;
    private ArrayList<AddonDescObject> mGuideDataListTexture;
    private RecyclerView guideRVAddon;
    private SlideGuideFragment.OnFragmentInteractionListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texture_instructions);
        setActionBarTitle("Guide");
        importGuideData();
    }

    /**
     * Installs the layout's toolbar as the action bar and writes the title into a TextView inside
     * it, blanking the action bar's own title so the text does not appear twice. Enabling
     * home-as-up is what produces the android.R.id.home item handled in onOptionsItemSelected.
     */
    public void setActionBarTitle(String title) {
        Toolbar tb = findViewById(R.id.addon_toolbar_guide);
        setSupportActionBar(tb);
        getSupportActionBar().setTitle("");
        TextView mtitle = tb.findViewById(R.id.addon_toolbar_title);
        mtitle.setText(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void importGuideData() {

        mGuideDataList = new ArrayList<>();

        // The first add-on entry joins six help strings with blank lines between them, so they
        // read as separate paragraphs under one image.
        mGuideDataList.add(new AddonDescObject(getString(R.string.gun_addon_help_1)
                + "\n\n" + getString(R.string.gun_addon_help_2)
                + "\n\n" + getString(R.string.gun_addon_help_3)
                + "\n\n" + getString(R.string.gun_addon_help_4)
                + "\n\n" + getString(R.string.gun_addon_help_5)
                + "\n\n" + getString(R.string.gun_addon_help_6),
                "file:///android_asset/images/addon_guide_1.jpg", "Addon"));

        mGuideDataList.add(new AddonDescObject(getString(R.string.gun_addon_help_7),
                "file:///android_asset/images/addon_guide_2.jpg", "Addon"));

        mGuideDataList.add(new AddonDescObject(getString(R.string.gun_addon_help_8),
                "file:///android_asset/images/addon_guide_3.jpg", "Addon"));

        guideRVAddon = findViewById(R.id.rv_slide_addon_m);
        guideRVTexture = findViewById(R.id.rv_slide_texture_m);
        guideRVMap = findViewById(R.id.rv_slide_map_m);

        // The add-on list is bound first; the texture and map lists below follow the same adapter
        // and LinearLayoutManager pattern, which lays the items out vertically.
        AddonHelpAdapter adapter = new AddonHelpAdapter(mGuideDataList, this, " Guide", 1);
        guideRVAddon.setAdapter(adapter);
        guideRVAddon.setLayoutManager(new LinearLayoutManager(this));

        mGuideDataListMap = new ArrayList<>();
        mGuideDataListTexture = new ArrayList<>();

        // Texture entries join their strings with single newlines, unlike the blank lines of the
        // add-on entry, and are built with the same "Map" category as the map entry.
        mGuideDataListTexture.add(new AddonDescObject(getString(R.string.texture_help_0) + "\n"
                + getString(R.string.texture_help_1)
                + "\n" + getString(R.string.texture_help_2),
                "file:///android_asset/images/texture_help_1.jpg", "Map"));

        mGuideDataListTexture.add(new AddonDescObject(getString(R.string.texture_help_3),
                "file:///android_asset/images/texture_help_2.jpg", "Map"));

        AddonHelpAdapter adapterTexture = new AddonHelpAdapter(mGuideDataListTexture, this, " Guide", 1);
        guideRVTexture.setAdapter(adapterTexture);
        guideRVTexture.setLayoutManager(new LinearLayoutManager(this));

        mGuideDataListMap.add(new AddonDescObject(getString(R.string.mm_map_help_1)
                + "\n" + getString(R.string.mm_map_help_2)
                + "\n" + getString(R.string.mm_map_help_3)
                + "\n" + getString(R.string.mm_map_help_4)
                + "\n" + getString(R.string.mm_map_help_5),
                "0", "Map"));
        AddonHelpAdapter adapterMap = new AddonHelpAdapter(mGuideDataListMap, this, " Guide", 1);
        guideRVMap.setAdapter(adapterMap);
        guideRVMap.setLayoutManager(new LinearLayoutManager(this));

        // Turning off nested scrolling on all three lists stops each of them from taking part in
        // nested scrolling with its parent.
        ViewCompat.setNestedScrollingEnabled(guideRVMap, false);
        ViewCompat.setNestedScrollingEnabled(guideRVTexture, false);
        ViewCompat.setNestedScrollingEnabled(guideRVAddon, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu leaves the action bar with only the up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up button finishes the screen and replaces the exit transition with a slide in
            // from the left and out to the right; overridePendingTransition has to follow finish
            // to affect that exit. Every item, this one included, is still passed on to the
            // superclass.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
