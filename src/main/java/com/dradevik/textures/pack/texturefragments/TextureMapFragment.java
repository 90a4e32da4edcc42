/*
 * Builds a tabbed pager. onCreateView inflates the layout and gives the ViewPager the id from
 * getPagerId. startMapTabs then fills the pager with the adapter from createPagerAdapter for the
 * titles from getTabs and adds one tab per page. Page swipes select the matching tab and tab taps
 * show the matching page, so the two stay in step. Subclasses change a section only through these
 * three protected hooks.
 */
package com.dradevik.textures.pack.texturefragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturefragments.adapters.TextureMapPagerAdapter;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;

/**
 * Hosts two pages, the texture list and the help, with a tab bar kept in sync with the pager. The
 * add-on and mod sections are subclasses with their own pager id, pages and tab titles.
 */
public class TextureMapFragment extends Fragment implements MaterialTabListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParams1;
    private String mParams2;
    ViewPager mViewPager;
    MaterialTabHost mTabHost;
    private Context mContext;
    private FragmentStatePagerAdapter mPagerAdapter;

    public TextureMapFragment() {
    }

    public static TextureMapFragment newInstance(String param1, String param2) {
        TextureMapFragment fragment = new TextureMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        if (getArguments() != null) {
            mParams1 = getArguments().getString(ARG_PARAM1);
            mParams2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_texture_map_mm, container, false);
        mViewPager = view.findViewById(R.id.map_viewpager_mm);
        // The pages are found by their pager's id in the whole activity, so each section's pager
        // needs its own.
        mViewPager.setId(getPagerId());
        mTabHost = view.findViewById(R.id.map_tabhost_mm);
        startMapTabs();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void startMapTabs() {

        // The pages belong to the activity's fragment manager, not to a child manager of this
        // fragment.
        mPagerAdapter = createPagerAdapter(getActivity().getSupportFragmentManager(), getTabs());

        mViewPager.setAdapter(mPagerAdapter);
        // Keeps the tab bar on whichever page a swipe lands on.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHost.setSelectedNavigationItem(position);
            }
        });

        // Adds one tab per adapter page, titled by getPageTitle; since this runs after setAdapter,
        // the count comes from the finished adapter.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            mTabHost.addTab(
                    mTabHost.newTab()
                            .setText(mPagerAdapter.getPageTitle(i))
                            .setTabListener(this)
            );
        }

    }

    protected int getPagerId() {
        return R.id.map_viewpager_mm;
    }

    /**
     * Builds the pager's adapter from the given fragment manager and the titles returned by
     * getTabs.
     */
    protected FragmentStatePagerAdapter createPagerAdapter(FragmentManager fm, ArrayList<String> tabs) {
        return new TextureMapPagerAdapter(fm, tabs);
    }

    /**
     * The list is handed to the adapter as is, so its order sets the tab order.
     */
    protected ArrayList<String> getTabs() {
        ArrayList<String> mArrayList = new ArrayList<>();
        mArrayList.add(getString(R.string.tab_texture_list));
        mArrayList.add(getString(R.string.tab_map_help));
        return mArrayList;
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // Tab taps move the pager; a tab's position equals its page index because tabs were added
        // in page order.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {
    }

    @Override
    public void onTabUnselected(MaterialTab tab) {
    }
}
