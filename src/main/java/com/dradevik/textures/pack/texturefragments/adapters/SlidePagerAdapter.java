/*
 * Supplies ViewPager pages built from a list of SlideObject entries, using the name of each entry
 * as the tab title and its message and URL as fragment arguments. FragmentStatePagerAdapter
 * creates and destroys fragments as pages scroll. The overrides of instantiateItem and destroyItem
 * track the live fragments in a position-keyed map of weak references. getFragment uses that map
 * to return the current fragment for a position, or null if none is live.
 */
package com.dradevik.textures.pack.texturefragments.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dradevik.textures.pack.data.SlideObject;
import com.dradevik.textures.pack.texturefragments.SlideFragment;
import com.dradevik.textures.pack.texturefragments.SlideGuideFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SlidePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SlideObject> mTabHeader;
    private final SparseArray<WeakReference<Fragment>> instantiatedFragmentsObjects = new SparseArray<>();

    public SlidePagerAdapter(FragmentManager fm, ArrayList<SlideObject> data) {
        super(fm);
        mTabHeader = data;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions 0 to 2 build a SlideFragment and position 3 builds a SlideGuideFragment. Any
        // other position returns null, so the data list is expected to hold at most four entries.
        switch (position) {
            case 0:
                return SlideFragment.newInstance(mTabHeader.get(position).getMsg(), mTabHeader.get(position).getUrl());
            case 1:
                return SlideFragment.newInstance(mTabHeader.get(position).getMsg(), mTabHeader.get(position).getUrl());
            case 2:
                return SlideFragment.newInstance(mTabHeader.get(position).getMsg(), mTabHeader.get(position).getUrl());
            case 3:
                return SlideGuideFragment.newInstance(mTabHeader.get(position).getMsg(), mTabHeader.get(position).getUrl());
        }
        return null;
    }

    @Override
    public int getCount() {
        return mTabHeader.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either a new fragment from getItem or one the manager restored from saved
        // state. Recording it here catches both cases, which overriding getItem alone would miss.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // A weak reference lets a destroyed or replaced fragment be garbage-collected even if its
        // entry is somehow still in the map.
        instantiatedFragmentsObjects.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the fragment is torn down, so getFragment stops returning it
        // for this position.
        instantiatedFragmentsObjects.remove(position);
        super.destroyItem(container, position, object);
    }

    @Nullable
    public Fragment getFragment(int id)
    {
        WeakReference<Fragment> reference = instantiatedFragmentsObjects.get(id);
        if (reference != null) {
            return reference.get();
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title is the name of the entry at the same index, so tab labels line up with
        // pages.
        return mTabHeader.get(position).getName();
    }
}
