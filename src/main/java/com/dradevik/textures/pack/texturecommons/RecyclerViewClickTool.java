/*
 * Turns taps on a RecyclerView's item views into item-click callbacks that carry the RecyclerView,
 * the adapter position and the tapped view. One shared View.OnClickListener is set on each child
 * already present when addTo runs and on each child attached later, so recycled views stay wired.
 * The item listener is read at tap time, so it can be set or replaced after addTo, and a tap
 * before one is set reports nothing.
 */
package com.dradevik.textures.pack.texturecommons;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports taps on the items of a RecyclerView with their adapter position and view.
 */
public class RecyclerViewClickTool {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is looked up at tap time and not kept per view, because a recycled view
            // is rebound to other positions.
            int position = mRecyclerView.getChildAdapterPosition(v);
            // A view that is being removed has no adapter position and reports nothing.
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private RecyclerViewClickTool(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Children laid out before addTo are already attached and get no attach callback, so they
        // are wired here directly.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(mOnClickListener);
        }
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public static RecyclerViewClickTool addTo(RecyclerView recyclerView) {
        return new RecyclerViewClickTool(recyclerView);
    }

    public RecyclerViewClickTool setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}
