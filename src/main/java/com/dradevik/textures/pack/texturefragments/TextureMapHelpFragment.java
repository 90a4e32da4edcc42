/*
 * Shows a fixed help guide. onCreateView calls importGuideData, which builds two entries from
 * string resources and bundled asset images. It shows them through AddonHelpAdapter in a
 * single-column list.
 */
package com.dradevik.textures.pack.texturefragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturecommons.AddonDescObject;
import com.dradevik.textures.pack.texturefragments.adapters.AddonHelpAdapter;

import java.util.ArrayList;

public class TextureMapHelpFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Rebuilt on every importGuideData call, so each new view gets a fresh two-entry list.
     */
    ArrayList<AddonDescObject> mGuideDataList;
    /**
     * The list from this instance's most recent onCreateView.
     */
    RecyclerView guideRV;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;


    public TextureMapHelpFragment() {
    }

    public static TextureMapHelpFragment newInstance(String param1, String param2) {
        TextureMapHelpFragment fragment = new TextureMapHelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is passed in because guideRV is looked up from it before onCreateView
        // returns it.
        View view = inflater.inflate(R.layout.fragment_texture_map_help_mm, container, false);
        importGuideData(view);
        return view;
    }


    public void importGuideData(View view) {
        mGuideDataList = new ArrayList<>();
        mGuideDataList.add(new AddonDescObject(getString(R.string.texture_help_0) + "\n" + getString(R.string.texture_help_1) + "\n" + getString(R.string.texture_help_2), "file:///android_asset/images/texture_help_1.jpg", "Map"));
        mGuideDataList.add(new AddonDescObject(getString(R.string.texture_help_3), "file:///android_asset/images/texture_help_2.jpg", "Map"));

        guideRV = view.findViewById(R.id.rv_map_help);
        AddonHelpAdapter guideMcpeRVAdapter = new AddonHelpAdapter(mGuideDataList, getContext(), " Guide", 1);
        guideRV.setAdapter(guideMcpeRVAdapter);

        // LinearLayoutManager defaults to vertical, so the two entries stack top to bottom.
        guideRV.setLayoutManager(new LinearLayoutManager(getContext()));
    }



    /**
     * Portrait maps to VERTICAL and any other orientation to HORIZONTAL.
     */
    private int getLayoutManagerOrientation(int orientation) {
        int gridOrientation = StaggeredGridLayoutManager.HORIZONTAL;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridOrientation = StaggeredGridLayoutManager.VERTICAL;
        }
        return gridOrientation;
    }
}
