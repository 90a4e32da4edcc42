/*
 * Shows one intro slide: newInstance stores the message and image location in the fragment's
 * arguments, and onCreateView reads them back to fill the text view and to load the image with
 * Picasso.
 */
package com.dradevik.textures.pack.texturefragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevik.textures.pack.R;
import com.squareup.picasso.Picasso;

/**
 * One intro slide: its text and its image.
 */
public class SlideFragment extends Fragment {
    private static final String ARG_MSG = "msg";
    private static final String ARG_URL = "url";

    public SlideFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments Bundle and not into fields, because the framework recreates
     * fragments through the empty constructor and keeps only the arguments.
     */
    public static SlideFragment newInstance(String msg, String url) {
        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG, msg);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slide, container, false);
        TextView msg = root.findViewById(R.id.tv_slide_msg);
        ImageView image = root.findViewById(R.id.img_slide);
        // Requires creation through newInstance, since getArguments() returns null otherwise.
        msg.setText(getArguments().getString(ARG_MSG));
        Picasso.get().load(getArguments().getString(ARG_URL)).into(image);
        return root;
    }
}
