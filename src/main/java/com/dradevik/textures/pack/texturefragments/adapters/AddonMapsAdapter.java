/*
 * Shows a mixed list of addon entries and ad entries under sticky section headers, using the
 * StickyRecyclerHeadersAdapter contract. The constructor hands the list to the base adapter
 * through addAll and also keeps its own reference. Row binding reads that reference by position,
 * while the header methods read items through the inherited getItem. Both therefore have to see
 * the same order. Rows are grouped by the first character of the addon type or ad category. Each
 * header shows the full type followed by header_title on a randomly tinted background.
 */
package com.dradevik.textures.pack.texturefragments.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavan.me.AdObject;
import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturecommons.AddonObject;
import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.security.SecureRandom;
import java.util.List;

public class AddonMapsAdapter extends AddonMapBaseAdapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * These values must match what the inherited getItemViewType returns, since creation and
     * binding both switch on them.
     */
    private static final int ADDON_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;
    List<Object> mAddonsList;
    String header = "";
    String header_title;
    private final Context mContext;

    public AddonMapsAdapter( List<Object> data, Context context, String header_title)
    {
        this.mAddonsList = data;
        this.mContext = context;
        this.header_title = header_title;

        // Registers the same items with the base adapter so getItem(position) in the header
        // methods resolves to the row bound at that position.
        addAll(mAddonsList);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case ADDON_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addon_view, parent, false);
                return new AddonObjectViewHolder(view);

            case AD_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_view, parent, false);
                return new AdViewHolder(view);

            // Any unknown view type falls back to the addon row layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addon_view, parent, false);
                return new AddonObjectViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        switch (getItemViewType(position)) {
            case ADDON_VIEW_TYPE:
                // Assumes any position of ADDON_VIEW_TYPE holds an AddonObject, otherwise the cast
                // throws ClassCastException.
                AddonObject mainAddonObject = (AddonObject)mAddonsList.get(position);
                if (mainAddonObject.getAddonName()!= null)
                {
                    ((AddonObjectViewHolder)holder).mAddonName.setVisibility(View.VISIBLE);
                    ((AddonObjectViewHolder)holder).mAddonName.setText(mainAddonObject.getAddonName());
                }
                else
                {
                    ((AddonObjectViewHolder)holder).mAddonName.setVisibility(View.GONE);
                }

                // The icon is an int resource ID, with 0 meaning no icon. fit() makes Picasso wait
                // until the view is measured and then scale the drawable to its bounds.
                if (mainAddonObject.getAddonIcon()!= 0)
                {
                    ((AddonObjectViewHolder)holder).mAddonIcon.setVisibility(View.VISIBLE);
                    Picasso.get().load(mainAddonObject.getAddonIcon()).fit().into(((AddonObjectViewHolder)holder).mAddonIcon);
                }
                else
                {
                    ((AddonObjectViewHolder)holder).mAddonIcon.setVisibility(View.GONE);
                }
                ((AddonObjectViewHolder)holder).mAddonDesc.setText(mainAddonObject.getAddonDescription());
                break;

            case AD_VIEW_TYPE:
                AdObject adObject = (AdObject) mAddonsList.get(position);
                if (adObject.getmAdName()!= null) {
                    ((AdViewHolder)holder).mAddonName.setVisibility(View.VISIBLE);
                    ((AdViewHolder)holder).mAddonName.setText(adObject.getmAdName());
                } else {
                    ((AdViewHolder)holder).mAddonName.setVisibility(View.GONE);
                }

                // The ad image is loaded without a null check or visibility toggle, so the icon
                // view stays visible for every ad row.
                Picasso.get().load(adObject.getmAdImage()).fit().into(((AdViewHolder)holder).mIcon);
                break;
        }

    }

    @Override
    public long getHeaderId(int position) {

        // The header ID is the character code of the first letter, and the library puts adjacent
        // rows with equal IDs under one header. For example, "Maps" and "Mods" both give 'M' = 77
        // and share a header. An empty type string throws StringIndexOutOfBoundsException, and any
        // item that is not an AddonObject is cast to AdObject. Both branches of the position test
        // compute the same value.
        if(position == 0)
        {
            if(getItem(position) instanceof AddonObject)
            {
                return ((AddonObject)getItem(position)).getAddonType().charAt(0);
            }
            else
            {
                return ((AdObject)getItem(position)).getAdCategory().charAt(0);
            }
        }
        else
        {
            if(getItem(position) instanceof AddonObject)
            {
                return ((AddonObject)getItem(position)).getAddonType().charAt(0);
            }
            else
            {
                return ((AdObject)getItem(position)).getAdCategory().charAt(0);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // onBindHeaderViewHolder casts itemView to TextView, so the root of addon_help_header must
        // be a TextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addon_help_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The stored header field is overwritten on each call and only used within it. The label is
     * the full type or category with header_title appended directly, so header_title must supply
     * any separating space.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        TextView textView = (TextView) viewholder.itemView;
        if(getItem(position) instanceof AddonObject)
        {
            header = ((AddonObject)getItem(position)).getAddonType();
        }
        else
        {
            header = ((AdObject)getItem(position)).getAdCategory();
        }


        textView.setText(header + header_title);
        // A new color is drawn every time the header is bound, so the same section can change
        // color when it scrolls back into view.
        viewholder.itemView.setBackgroundColor(getRandomColor());
    }

    /**
     * The hue is a whole number from 0 to 358, because nextInt(359) excludes 359. Saturation and
     * value are full, and the alpha is 150 of 255, making headers partly transparent. A new
     * SecureRandom is created on each call.
     */
    private int getRandomColor() {
        SecureRandom rgen = new SecureRandom();
        return Color.HSVToColor(150, new float[]{
                rgen.nextInt(359), 1, 1
        });
    }

    /**
     * Holds the name, icon and short description views of an addon row.
     */
    public static class AddonObjectViewHolder extends RecyclerView.ViewHolder {

        ImageView mAddonIcon;
        TextView mAddonName, mAddonDesc;
        AddonObjectViewHolder(View itemView) {
            super(itemView);
            mAddonName = itemView.findViewById(R.id.tv_addon_name_mm);
            mAddonIcon = itemView.findViewById(R.id.img_addon_image_mm);
            mAddonDesc = itemView.findViewById(R.id.tv_addon_short_desc);

        }
    }

    /**
     * Looks up the same view IDs as the addon row, so item_ad_view must contain views with those
     * IDs or the fields come back null.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        ImageView mIcon;
        TextView mAddonName;
        AdViewHolder(View itemView) {
            super(itemView);
            mAddonName = itemView.findViewById(R.id.tv_addon_name_mm);
            mIcon = itemView.findViewById(R.id.img_addon_image_mm);


        }
    }
}
