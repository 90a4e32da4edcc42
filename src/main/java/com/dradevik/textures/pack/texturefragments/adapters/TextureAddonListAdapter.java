/*
 * Shows a mixed list of addon entries and ad entries, where addons carry a favourite toggle and
 * ads carry an install button. Both report to an OnAdClickListner. The adapter owns a private copy
 * of the data, which setFilteredData replaces in place before redrawing. getItemViewType picks the
 * row kind by class. onCreateViewHolder inflates the matching layout, and onBindViewHolder casts
 * the item at the position to fill either AddonModelViewHolder or the inner AdViewHolder. A
 * favourite tap changes the stored flag, tells the listener, then rebinds all rows.
 */
package com.dradevik.textures.pack.texturefragments.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavan.me.AdObject;
import com.dradevik.textures.pack.R;
import com.dradevik.textures.pack.texturecommons.AddonObject;
import com.dradevik.textures.pack.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TextureAddonListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * These values must stay distinct because getItemViewType returns them and both creation and
     * binding switch on them.
     */
    private static final int ADDON_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;
    private final Context mContext;
    private final ArrayList<Object> mAddonsList;

    /**
     * May be null. Ad clicks check for null, but favourite clicks call it directly, so a listener
     * is required whenever addon rows are shown.
     */
    private OnAdClickListner mListener;


    /**
     * onAdClicked receives the tapped view and the adapter position of the ad row. onFavourteClick
     * receives the addon ID and the new favourite state after the toggle.
     */
    public interface OnAdClickListner {
        void onAdClicked(View view, int position);

        void onFavourteClick(int addonId, boolean isFav);
    }


    /**
     * Replaces the contents of the owned list rather than the reference, so the caller's list can
     * change later without affecting the adapter. notifyDataSetChanged then rebinds every visible
     * row.
     */
    public void setFilteredData(ArrayList<Object> categoryList) {
        mAddonsList.clear();
        mAddonsList.addAll(categoryList);
        notifyDataSetChanged();
    }




    /**
     * Copies the data into a new list, and null data leaves the list empty rather than failing.
     */
    public TextureAddonListAdapter(Context context, List<Object> data, OnAdClickListner listner) {
        this.mContext = context;
        this.mAddonsList = new ArrayList<>();
        if(data!=null) {
            mAddonsList.addAll(data);
        }
        mListener = listner;

    }

    @Override
    public int getItemCount() {
        return mAddonsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any object that is not an AddonObject is treated as an ad and is later cast to AdObject
        // when bound.
        if (mAddonsList.get(position) instanceof AddonObject) {
            return ADDON_VIEW_TYPE;
        } else {
            return AD_VIEW_TYPE;
        }
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case ADDON_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addon_view, parent, false);
                return new AddonModelViewHolder(view);

            case AD_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_view, parent, false);
                return new AdViewHolder(view);

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addon_view, parent, false);
                return new AddonModelViewHolder(view);
        }
    }




    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case ADDON_VIEW_TYPE:
                final AddonObject mainAddonObject = (AddonObject) mAddonsList.get(position);
                ((AddonModelViewHolder) holder).imgFavourite.setSelected(mainAddonObject.getFavourite() == 1);
                if (mainAddonObject.getAddonName() != null) {
                    ((AddonModelViewHolder) holder).mAddonName.setVisibility(View.VISIBLE);
                    ((AddonModelViewHolder) holder).mAddonName.setText(mainAddonObject.getAddonName());
                } else {
                    ((AddonModelViewHolder) holder).mAddonName.setVisibility(View.GONE);
                }

                // A non-zero int is taken as a drawable resource ID. The view background is
                // cleared before Picasso fits the drawable to the measured view.
                if (mainAddonObject.getAddonIcon() != 0) {
                    ((AddonModelViewHolder) holder).mAddonIcon.setVisibility(View.VISIBLE);
                    ((AddonModelViewHolder) holder).mAddonIcon.setBackground(null);
                    Picasso.get().load(mainAddonObject.getAddonIcon()).fit().into(((AddonModelViewHolder) holder).mAddonIcon);
                } else {
                    ((AddonModelViewHolder) holder).mAddonIcon.setVisibility(View.GONE);
                }
                ((AddonModelViewHolder) holder).mAddonDesc.setText(mainAddonObject.getAddonDescription());

                ((AddonModelViewHolder) holder).imgFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((AddonModelViewHolder) holder).imgFavourite.isSelected()) {
                            ((AddonModelViewHolder) holder).imgFavourite.setSelected(false);
                            ((AddonObject) mAddonsList.get(position)).setFavourite(0);
                            mListener.onFavourteClick(((AddonObject) mAddonsList.get(position)).getAddonId(), false);
                        } else {
                            ((AddonModelViewHolder) holder).imgFavourite.setSelected(true);
                            ((AddonObject) mAddonsList.get(position)).setFavourite(1);
                            mListener.onFavourteClick(((AddonObject) mAddonsList.get(position)).getAddonId(), true);
                        }
                        // Rebinding all rows re-reads each row's favourite flag from the list, so
                        // the icons stay in line with the stored values.
                        notifyDataSetChanged();
                    }
                });


                break;

            case AD_VIEW_TYPE:
                AdObject adObject = (AdObject) mAddonsList.get(position);
                if (adObject.getmAdName() != null) {
                    ((AdViewHolder) holder).mAddonName.setVisibility(View.VISIBLE);
                    ((AdViewHolder) holder).mAddonName.setText(adObject.getmAdName());
                } else {
                    ((AdViewHolder) holder).mAddonName.setVisibility(View.GONE);
                }

                ((AdViewHolder) holder).mAdDesc.setText(adObject.getDescription());

                // The small icon comes from the URL that CommonUtils.getSmallIconUrl derives from
                // the ad image. The preview below loads the full image URL, and both are fitted to
                // their views.
                Picasso.get().load(CommonUtils.getSmallIconUrl(adObject.getmAdImage())).fit().into(((AdViewHolder) holder).mIcon);

                Picasso.get().load(adObject.getmAdImage()).fit().into(((AdViewHolder) holder).mImageAdPreview);
                break;
        }
    }

    /**
     * Non-static so its click handler can reach the adapter's mListener. The install button is
     * wired once per holder rather than on each bind.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        ImageView mIcon;
        TextView mAddonName;
        private ImageView mImageAdPreview;
        private TextView mAdDesc;
        private TextView btnInstall;

        AdViewHolder(View itemView) {
            super(itemView);
            mAddonName = itemView.findViewById(R.id.txt_title);
            mIcon = itemView.findViewById(R.id.img_ad_icon);
            mImageAdPreview = itemView.findViewById(R.id.img_title);
            mAdDesc = itemView.findViewById(R.id.txt_ad_descripotion);
            btnInstall = itemView.findViewById(R.id.btn_ad_install);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getAdapterPosition is read at click time, so it reflects the row's
                        // current place. It can be RecyclerView.NO_POSITION (-1) while a layout
                        // update is pending.
                        mListener.onAdClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Holds the name, icon, short description and favourite views of an addon row. Its click
     * behaviour is attached in onBindViewHolder, not here.
     */
    public static class AddonModelViewHolder extends RecyclerView.ViewHolder {

        ImageView mAddonIcon;
        TextView mAddonName;
        TextView mAddonDesc;
        private ImageView imgFavourite;

        AddonModelViewHolder(View itemView) {
            super(itemView);
            mAddonName = itemView.findViewById(R.id.tv_addon_name_mm);
            mAddonIcon = itemView.findViewById(R.id.img_addon_image_mm);
            mAddonDesc = itemView.findViewById(R.id.tv_addon_short_desc);
            imgFavourite = itemView.findViewById(R.id.img_addon_fav);

        }
    }
}
