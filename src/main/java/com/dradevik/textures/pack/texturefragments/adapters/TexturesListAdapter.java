/*
 * Shows a list of Textures entries as cards, each with the texture name rendered from HTML and the
 * card tinted with the texture's colour. onCreateViewHolder inflates the same card layout for
 * every row. onBindViewHolder fills that card from the entry at the given index.
 */
package com.dradevik.textures.pack.texturefragments.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturecommons.Textures;

import java.util.List;

public class TexturesListAdapter extends RecyclerView.Adapter<TexturesListAdapter.ModelViewHolder> {
    List<Textures> Models;
    Context mContext;

    public TexturesListAdapter(List<Textures> textures, Context mContext) {
        this.Models = textures;
        this.mContext = mContext;
    }

    @Override
    public ModelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.dialo_item_texture, viewGroup, false);
        return new ModelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ModelViewHolder holder, int i) {


        // A null name hides the text view; both branches set visibility because a recycled card
        // may still carry the previous row's state.
        if (Models.get(i).getTexureName() != null) {
            holder.mDescription.setVisibility(View.VISIBLE);
            // The name is parsed as HTML, so markup such as <b>Stone</b> shows as bold text rather
            // than as literal tags.
            holder.mDescription.setText(Html.fromHtml(Models.get(i).getTexureName()));
        } else
            holder.mDescription.setVisibility(View.GONE);
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
        // opaque red. An unrecognised string throws IllegalArgumentException during binding.
        holder.cv.setCardBackgroundColor(Color.parseColor(Models.get(i).getTexureColor()));
    }

    @Override
    public int getItemCount() {
        return Models.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ModelViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView mDescription;

        ModelViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.card_resource);
            mDescription = itemView.findViewById(R.id.tv_texture_name);

        }
    }
}
