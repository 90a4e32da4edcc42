/*
 * Fills in the hooks of TextureMapFragment for the mod section: the ViewPager id, a
 * TextureModPagerAdapter built from the tab titles, and those titles.
 */
package com.dradevik.textures.pack.texturefragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturefragments.adapters.TextureModPagerAdapter;

import java.util.ArrayList;

/**
 * The mod section: the mod guide and its help, in tabs like the texture section.
 */
public class TextureModFragment extends TextureMapFragment {

    @Override
    protected int getPagerId() {
        return R.id.mod_viewpager_mm;
    }

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter(FragmentManager fm, ArrayList<String> tabs) {
        return new TextureModPagerAdapter(fm, tabs);
    }

    @Override
    protected ArrayList<String> getTabs() {
        // A new list is built on each call, and its order gives the tab order: the guide list
        // first, the help second.
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.tab_mod_list));
        tabs.add(getString(R.string.tab_mod_help));
        return tabs;
    }
}
