/*
 * Lists AddonDescObject entries as cards, each with an optional HTML description and an optional
 * image resized to fixed dimension resources. It uses the same item_desc_view layout and holder
 * shape as the description-item list. onBindViewHolder hides each part when its value is null or
 * "0" and shows it otherwise.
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
import com.dradevik.textures.pack.texturecommons.AddonDescObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ModListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<AddonDescObject> guideLines;
    Context mContext;
    String header_title;

    public ModListAdapter(List<AddonDescObject> data, Context context, String header_title)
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

        // A value of null or "0" hides the text. Anything else is parsed with Html.fromHtml so
        // markup renders as styled text. Setting visibility in both branches keeps recycled
        // holders from showing a previous row's state.
        if(guideLines.get(position).getmDescText()!=null && !guideLines.get(position).getmDescText().equalsIgnoreCase("0"))
        {
            ((ModelViewHolder)holder).mDescription.setVisibility(View.VISIBLE);
            ((ModelViewHolder)holder).mDescription.setText(Html.fromHtml(guideLines.get(position).getmDescText()));
        }
        else
        {
            ((ModelViewHolder)holder).mDescription.setVisibility(View.GONE);
        }

        // The path is checked for null before the "0" comparison, so entries without an image path
        // hide the image view rather than throw.
        if(guideLines.get(position).getmImagePath() !=null && !guideLines.get(position).getmImagePath().equalsIgnoreCase("0"))
        {
            ((ModelViewHolder)holder).mImage.setVisibility(View.VISIBLE);
            // The float pixel dimensions are truncated by the cast, so 120.7px becomes 120.
            // Picasso then resizes the decoded image to exactly that width and height.
            Picasso.get().load(guideLines.get(position).getmImagePath()).resize((int) (mContext.getResources().getDimension(R.dimen.help_image_width)), (int) (mContext.getResources().getDimension(R.dimen.help_image_height))).into(((ModelViewHolder)holder).mImage);
        }
        else
        {
            ((ModelViewHolder)holder).mImage.setVisibility(View.GONE);
        }



    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so the count follows any changes the caller makes to it.
        return guideLines.size();
    }


    /**
     * Caches the card, description and image views of one inflated item_desc_view row.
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
