/*
 * Fills in the three hooks of TextureMapFragment for the add-on section: which ViewPager in the
 * layout holds the tabs, which pager adapter builds the pages, and the tab titles in order.
 */
package com.dradevik.textures.pack.texturefragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturefragments.adapters.TextureAddonPagerAdapter;

import java.util.ArrayList;

/**
 * The add-on section: the add-on list and its help, in tabs like the texture section.
 */
public class TextureAddonFragment extends TextureMapFragment {

    @Override
    protected int getPagerId() {
        return R.id.addon_viewpager_mm;
    }

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter(FragmentManager fm, ArrayList<String> tabs) {
        return new TextureAddonPagerAdapter(fm, tabs);
    }

    @Override
    protected ArrayList<String> getTabs() {
        // The order sets the tab positions the adapter is given: the list title first, the help
        // title second.
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.tab_addon_list));
        tabs.add(getString(R.string.tab_addon_help));
        return tabs;
    }
}
