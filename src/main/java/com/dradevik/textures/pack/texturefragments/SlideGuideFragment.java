package com.dradevik.textures.pack.texturefragments;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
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
 * Activities that contain this fragment must implement the
 * {@link SlideGuideFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SlideGuideFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SlideGuideFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private RecyclerView guideRVTexture;
    private RecyclerView guideRVMap;
    private RecyclerView guideRVAddon;
    ArrayList<AddonDescObject> mGuideDataList;
    private ArrayList<AddonDescObject> mGuideDataListMap;
    private ArrayList<AddonDescObject> mGuideDataListTexture;

    /**
     * The framework re-creates fragments through this no-argument constructor when restoring them,
     * so it must stay public and empty; pass values through newInstance instead.
     */
    public SlideGuideFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SlideGuideFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static SlideGuideFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields so they survive the fragment being
        // destroyed and re-created; onCreate reads them back under the same keys.
        SlideGuideFragment fragment = new SlideGuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor; both params
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root=inflater.inflate(R.layout.fragment_slide_guide, container, false);
        // Must run after inflation, because it looks up the three RecyclerViews inside this root.
        importGuideData(root);
        return root;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host activity that does not implement the listener fails here at attach time, not
        // later on a button press.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once detached and the fragment holds no
        // reference to the old activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Builds the three guide lists (addon, texture, map), each shown in its own RecyclerView in
     * this layout. Every item gets its text, an image path or value, and a label string.
     */
    public void importGuideData(View view){
        mGuideDataList = new ArrayList<>();
        // Six help strings are merged into the first card, with a blank line between paragraphs;
        // the next two cards hold one string each, giving three addon cards.
        mGuideDataList.add(new AddonDescObject(getString(R.string.gun_addon_help_1)+"\n\n"+getString(R.string.gun_addon_help_2)+"\n\n"+getString(R.string.gun_addon_help_3)+"\n\n"+getString(R.string.gun_addon_help_4)+"\n\n"+getString(R.string.gun_addon_help_5)+"\n\n"+getString(R.string.gun_addon_help_6), "file:///android_asset/images/addon_guide_1.jpg", "Addon"));
        mGuideDataList.add(new AddonDescObject(getString(R.string.gun_addon_help_7), "file:///android_asset/images/addon_guide_2.jpg", "Addon"));
        mGuideDataList.add(new AddonDescObject(getString(R.string.gun_addon_help_8), "file:///android_asset/images/addon_guide_3.jpg", "Addon"));
        guideRVAddon = view.findViewById(R.id.rv_slide_addon);
        guideRVTexture = view.findViewById(R.id.rv_slide_texture);
        guideRVMap = view.findViewById(R.id.rv_slide_map);
        AddonHelpAdapter addonHelpAdapter = new AddonHelpAdapter(mGuideDataList, getContext()," Guide",1);
        guideRVAddon.setAdapter(addonHelpAdapter);
        guideRVAddon.setLayoutManager(new LinearLayoutManager(getContext()));



        mGuideDataListMap = new ArrayList<>();
        mGuideDataListTexture = new ArrayList<>();
        // Texture paragraphs are joined with a single newline, so they show without blank lines
        // between them.
        mGuideDataListTexture.add(new AddonDescObject(getString(R.string.texture_help_0)+"\n"+getString(R.string.texture_help_1)+"\n"+getString(R.string.texture_help_2), "file:///android_asset/images/texture_help_1.jpg", "Map"));
        mGuideDataListTexture.add(new AddonDescObject(getString(R.string.texture_help_3), "file:///android_asset/images/texture_help_2.jpg", "Map"));
        AddonHelpAdapter helpAdapterTexture = new AddonHelpAdapter(mGuideDataListTexture, getActivity()," Guide",1);
        guideRVTexture.setAdapter(helpAdapterTexture);
        guideRVTexture.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The map list has exactly one card, built from five strings joined by single newlines.
        mGuideDataListMap.add(new AddonDescObject(getString(R.string.mm_map_help_1)+"\n"+getString(R.string.mm_map_help_2)+"\n"+getString(R.string.mm_map_help_3)+"\n"+getString(R.string.mm_map_help_4)+"\n"+getString(R.string.mm_map_help_5), "0", "Map"));

        AddonHelpAdapter helpAdapterMap = new AddonHelpAdapter(mGuideDataListMap, getActivity()," Guide",1);
        guideRVMap.setAdapter(helpAdapterMap);
        guideRVMap.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Nested scrolling is turned off on all three lists, so none of them dispatches nested
        // scroll events to a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(guideRVMap,false);
        ViewCompat.setNestedScrollingEnabled(guideRVTexture,false);
        ViewCompat.setNestedScrollingEnabled(guideRVAddon,false);
    }
    /**
     * Portrait maps to VERTICAL. Every other value, including landscape and undefined, maps to
     * HORIZONTAL.
     */
    private int getLayoutManagerOrientation(int orientation){
        if(orientation== Configuration.ORIENTATION_PORTRAIT)
            return  StaggeredGridLayoutManager.VERTICAL;
        else
            return  StaggeredGridLayoutManager.HORIZONTAL;
    }
}
