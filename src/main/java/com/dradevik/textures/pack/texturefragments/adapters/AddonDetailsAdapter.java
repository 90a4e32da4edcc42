/*
 * Lists DescriptionItem entries as cards, each showing an optional description rendered from HTML
 * and an optional image that Picasso loads from a path. Every row inflates the same item_desc_view
 * layout, and ModelViewHolder looks up its views once. onBindViewHolder then reads the item at the
 * position and shows or hides each part. A part is hidden when its value is null or the string
 * "0".
 */
package com.dradevik.textures.pack.texturefragments.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturecommons.DescriptionItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AddonDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<DescriptionItem> guideLines;
    Context mContext;
    String header_title;

    public AddonDetailsAdapter(List<DescriptionItem> data, Context context, String header_title)
    {
        this.guideLines = data;
        this.mContext = context;
        this.header_title = header_title;
    }

    @NonNull
    @Override
    public ModelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_desc_view, parent, false);
        return new ModelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {


        // Both branches set visibility because holders are recycled. Without the GONE branch, a
        // row reusing a holder from an earlier row would keep that row's stale text. Html.fromHtml
        // turns markup such as bold tags into styled text instead of showing the raw tags.
        if(guideLines.get(position).getDesc()!=null && !guideLines.get(position).getDesc().equalsIgnoreCase("0"))
        {
            ((ModelViewHolder)holder).mDescription.setVisibility(View.VISIBLE);
            ((ModelViewHolder)holder).mDescription.setText(Html.fromHtml(guideLines.get(position).getDesc()));
        }
        else
        {
            ((ModelViewHolder)holder).mDescription.setVisibility(View.GONE);
        }

        // Uses the same null or "0" rule as the description. Picasso loads the path asynchronously
        // with no resize, so the image keeps the size the layout and image view give it.
        if(guideLines.get(position).getImagePath()!=null && !guideLines.get(position).getImagePath().equalsIgnoreCase("0"))
        {
           ((ModelViewHolder)holder).mImage.setVisibility(View.VISIBLE);
           Picasso.get().load(guideLines.get(position).getImagePath()).into(((ModelViewHolder)holder).mImage);

        }
        else
        {
            ((ModelViewHolder)holder).mImage.setVisibility(View.GONE);
        }



    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, not copied, so the row count tracks whatever the caller's
        // list holds when RecyclerView asks.
        return guideLines.size();
    }


    /**
     * Caches the card, text and image views found by ID in the inflated row, so binding does no
     * repeated lookups.
     */
    public static class ModelViewHolder extends RecyclerView.ViewHolder {

        ImageView mImage;
        TextView mDescription;
        CardView cv;

        ModelViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            mDescription = itemView.findViewById(R.id.tv_desc_mm);
            mImage = itemView.findViewById(R.id.img_desc_preview_mm);

        }
    }
}
