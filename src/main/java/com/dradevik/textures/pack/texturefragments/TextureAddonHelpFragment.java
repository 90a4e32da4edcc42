package com.dradevik.textures.pack.texturefragments;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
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

/**
 * {@link Fragment} subclass.
 * Use the {@link TextureAddonHelpFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TextureAddonHelpFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    RecyclerView guideRV;
    ArrayList<AddonDescObject> mGuideDataList;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;

    /**
     * The framework re-creates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public TextureAddonHelpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TextureAddonHelpFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static TextureAddonHelpFragment newInstance(String param1, String param2) {
        // Values are stored in the arguments Bundle so they survive re-creation; onCreate reads
        // them back.
        TextureAddonHelpFragment fragment = new TextureAddonHelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments were set, both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_texture__help_addon_mm, container, false);
        importGuideData(root);
        return root;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
    }

    /**
     * This fragment requires no callback interface from its host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Fills the single rv_addon_help list with three addon help cards, shown top to bottom by a
     * LinearLayoutManager.
     */
    public void importGuideData(View view) {
        mGuideDataList = new ArrayList<>();
        // The first card merges six help strings with blank lines between them. The next two cards
        // hold one string each.
        mGuideDataList.add(new AddonDescObject(getString(R.string.gun_addon_help_1) + "\n\n" + getString(R.string.gun_addon_help_2) + "\n\n" + getString(R.string.gun_addon_help_3) + "\n\n" + getString(R.string.gun_addon_help_4) + "\n\n" + getString(R.string.gun_addon_help_5) + "\n\n" + getString(R.string.gun_addon_help_6), "file:///android_asset/images/addon_guide_1.jpg", "Addon"));
        mGuideDataList.add(new AddonDescObject(getString(R.string.gun_addon_help_7), "file:///android_asset/images/addon_guide_2.jpg", "Addon"));
        mGuideDataList.add(new AddonDescObject(getString(R.string.gun_addon_help_8), "file:///android_asset/images/addon_guide_3.jpg", "Addon"));
        guideRV = view.findViewById(R.id.rv_addon_help);
        AddonHelpAdapter addonHelpAdapter = new AddonHelpAdapter(mGuideDataList, getContext(), " Guide", 1);
        guideRV.setAdapter(addonHelpAdapter);
        guideRV.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Portrait maps to VERTICAL, and any other orientation value maps to HORIZONTAL.
     */
    private int getLayoutManagerOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return StaggeredGridLayoutManager.VERTICAL;
        else
            return StaggeredGridLayoutManager.HORIZONTAL;
    }

}
