/*
 * Supplies a view pager with a map list fragment at position 0 and a map help fragment at position
 * 1. The tab count and titles are read from the header list given to the constructor, which is
 * held by reference. Fragments created or restored by the base class are tracked by position
 * through weak references. Entries are removed again on destroyItem, so getFragment only finds
 * pages that are currently attached and not yet collected.
 */
package com.dradevik.textures.pack.texturefragments.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dradevik.textures.pack.texturefragments.TextureMapHelpFragment;
import com.dradevik.textures.pack.texturefragments.TextureMapListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TextureMapPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> mTabHeader;
    /**
     * Holding weak references means this map never keeps a destroyed or detached page fragment
     * alive.
     */
    private final SparseArray<WeakReference<Fragment>> instantiatedFragmentsObjects = new SparseArray<>();

    public TextureMapPagerAdapter(FragmentManager fm, ArrayList<String> arrayList) {
        super(fm);
        this.mTabHeader = arrayList;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TextureMapListFragment();
            case 1:
                return new TextureMapHelpFragment();
            default:
                return null;
        }
    }


    @Override
    public int getCount() {
        return mTabHeader.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This override is used rather than getItem because the base class can return an existing
        // or state-restored fragment without calling getItem.
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        instantiatedFragmentsObjects.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is cleared first, so a lookup made during or after teardown gets null instead
        // of a dying fragment.
        instantiatedFragmentsObjects.remove(position);
        super.destroyItem(container, position, object);
    }

    @Nullable
    public Fragment getFragment(int position) {
        // Null is returned for a position never shown, already destroyed, or whose fragment was
        // garbage collected.
        final WeakReference<Fragment> wr = instantiatedFragmentsObjects.get(position);
        if (wr != null) {
            return wr.get();
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabHeader.get(position);
    }
}
