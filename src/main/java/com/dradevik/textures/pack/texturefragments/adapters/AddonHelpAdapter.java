/*
 * Shows a list of AddonDescObject help entries, each with an optional plain-text description and
 * an optional image resized to fixed dimension resources. onCreateViewHolder inflates
 * addon_help_item for every row, and onBindViewHolder fills the cached views of ModelViewHolder by
 * position. Visibility is set in both branches for each view so recycled rows never keep stale
 * content.
 */
package com.dradevik.textures.pack.texturefragments.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturecommons.AddonDescObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AddonHelpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    List<AddonDescObject> mAddonHelpList;
    Context mContext;
    String mHelpType;
    private int mtypeCount = 0;

    public AddonHelpAdapter(List<AddonDescObject> addonHelpList, Context context, String helpType, int mtypeCount)
    {
        this.mAddonHelpList = addonHelpList;
        this.mContext = context;
        this.mHelpType = helpType;
        this.mtypeCount = mtypeCount;
    }

    @Override
    public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addon_help_item, parent, false);
        return new ModelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        // Only null hides the description here. The string "0" would be shown as text, and the
        // text is set as-is rather than parsed as HTML.
        if (mAddonHelpList.get(position).getmDescText() != null)
        {
            ((ModelViewHolder)holder).mDescription.setVisibility(View.VISIBLE);
            ((ModelViewHolder)holder).mDescription.setText(mAddonHelpList.get(position).getmDescText());
        }
        else
        {
            ((ModelViewHolder)holder).mDescription.setVisibility(View.GONE);
        }


        // The image path is compared to "0" directly, so each entry must carry a non-null path or
        // binding throws NullPointerException.
        if (!mAddonHelpList.get(position).getmImagePath().equalsIgnoreCase("0"))
        {
            ((ModelViewHolder)holder).mImage.setVisibility(View.VISIBLE);
            // getDimension returns pixels as a float, and the int cast truncates, so 120.7px
            // becomes 120. Picasso decodes the image at that width and height before placing it in
            // the view.
            Picasso.get().load(mAddonHelpList.get(position).getmImagePath()).resize((int) (mContext.getResources().getDimension(R.dimen.help_image_width)), (int) (mContext.getResources().getDimension(R.dimen.help_image_height))).into(((ModelViewHolder)holder).mImage);
        }
        else
        {
            ((ModelViewHolder)holder).mImage.setVisibility(View.GONE);
        }




    }

    @Override
    public int getItemCount() {

        // The count comes straight from the list passed to the constructor, which is held by
        // reference.
        return mAddonHelpList.size();
    }


    /**
     * Holds the card, description and image views of one inflated help row.
     */
    public static class ModelViewHolder extends RecyclerView.ViewHolder {


        TextView mDescription;
        CardView cv;
        ImageView mImage;
        ModelViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            mDescription = itemView.findViewById(R.id.tv_help_name_mm);
            mImage =   itemView.findViewById(R.id.img_addon_help_mm);

        }
    }
}
