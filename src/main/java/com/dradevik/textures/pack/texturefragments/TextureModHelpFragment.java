/*
 * Shows a help screen with one guide entry built from five string resources, plus a button that
 * checks whether a fixed package is installed. onCreateView calls importGuideData, which creates
 * the list, the adapter and the button reference. It then calls initListeners, which depends on
 * that button already being set. A click shows a toast when the package is installed and otherwise
 * opens its store page.
 */
package com.dradevik.textures.pack.texturefragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturecommons.AddonDescObject;
import com.dradevik.textures.pack.texturefragments.adapters.AddonHelpAdapter;

import java.util.ArrayList;
import java.util.List;

public class TextureModHelpFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    RecyclerView guideRV;
    private Context mContext;

    private Button btnInstallBl;
    private boolean installed = false;

    private StaggeredGridLayoutManager gaggeredGridLayoutManager;

    ArrayList<AddonDescObject> mModHelpList;
    private ArrayList<AddonDescObject> mGuideDataList;

    public TextureModHelpFragment() {
        // Required empty public constructor
    }

    public static TextureModHelpFragment newInstance(String param1, String param2) {
        TextureModHelpFragment fragment = new TextureModHelpFragment();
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
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_texture_mod_help_mm, container, false);
        importGuideData(rootView);
        initListeners();
        return rootView;
    }

    public void importGuideData(View rootView) {


        mGuideDataList = new ArrayList<>();


        // The five paragraphs are joined with blank lines into a single entry, so the guide list
        // has exactly one row.
        mGuideDataList.add(new AddonDescObject(getString(R.string.gun_mod_help_1)+"\n\n"+getString(R.string.gun_mod_help_2)+"\n\n"+getString(R.string.gun_mod_help_3)+"\n\n"
                +getString(R.string.gun_mod_help_4)+"\n\n"+getString(R.string.gun_mod_help_5),"0","Mod"));


        btnInstallBl = rootView.findViewById(R.id.btn_mod_bl_install);

        guideRV=rootView.findViewById(R.id.rv_mod_help);

        AddonHelpAdapter adapter = new AddonHelpAdapter(mGuideDataList, getContext()," Guide",1);
        guideRV.setAdapter(adapter);
        guideRV.setLayoutManager(new LinearLayoutManager(getContext()));
    }
    public void initListeners(){
        // The check runs again on every tap, so installing the package while this screen is open
        // changes the result.
        btnInstallBl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkApp()){
                    Toast.makeText(mContext,mContext.getString(R.string.bl_is_installed),Toast.LENGTH_SHORT).show();
                } else{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store listing for the same package id that checkApp tests.
                    intent.setData(Uri.parse("market://details?id=" + "net.zhuoweizhang.mcpelauncher" + "&hl=en"));
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * A package counts as installed only if it has a launch intent and at least one activity
     * resolves that intent with MATCH_DEFAULT_ONLY. Otherwise this returns false.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent mIntent = pm.getLaunchIntentForPackage(packageName);
        if (mIntent != null) {
            List<ResolveInfo> list = pm.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size()>0;
        }
        return false;
    }
    public boolean checkApp(){
        // Stores the latest result in installed as well as returning it.
        installed =isAppInstalled(mContext, "net.zhuoweizhang.mcpelauncher");
        return  installed;
    }
}
