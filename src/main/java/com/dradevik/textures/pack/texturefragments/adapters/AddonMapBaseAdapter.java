package com.dradevik.textures.pack.texturefragments.adapters;

import android.support.v7.widget.RecyclerView;

import com.dradevik.textures.pack.texturecommons.AddonObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds the items of a mixed add-on and ad list. An AddonObject gets view type 0, anything else
 * (an ad) view type 1.
 */
public abstract class AddonMapBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ArrayList<Object> items = new ArrayList<>();

    public void addAll(Collection<?> collection) {
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof AddonObject ? 0 : 1;
    }
}
