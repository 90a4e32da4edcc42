/*
 * Binds a mixed list to a RecyclerView: each AddonObject is drawn as an addon row and every other
 * entry as an ad row. getItemViewType picks the row kind from the entry's class.
 * onCreateViewHolder then inflates the matching layout and holder, and onBindViewHolder fills it,
 * loading images through Picasso. Taps on an ad row's install button are passed to the listener
 * given at construction, together with that row's adapter position.
 */
package com.dradevik.textures.pack.texturefragments.adapters;

import android.content.Context;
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

import java.util.List;

public class TextureMapListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ADDON_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;
    /**
     * Entries that are not AddonObject are cast to AdObject when bound, so the list may hold only
     * these two types.
     */
    private final List<Object> mAddonsList;
    /**
     * May be null, in which case install taps are ignored.
     */
    private OnAdClickListner mListener;
    private final Context mContext;
    public interface OnAdClickListner {
        public void onAdClicked(View v, int position);
    }

    public TextureMapListAdapter(Context con, List<Object> mAddonsList,OnAdClickListner listner) {
        this.mContext = con;
        this.mAddonsList = mAddonsList;
        this.mListener=listner;

    }

    @Override
    public int getItemCount() {
        return mAddonsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The class is checked on every call, so the row kind follows whatever entry is currently
        // at the position; for example, the list [addon, ad] gives types 0 then 1.
        if (mAddonsList.get(position) instanceof AddonObject)
            return ADDON_VIEW_TYPE;
        else
            return AD_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        switch (viewType) {
            case ADDON_VIEW_TYPE:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addon_view, parent, false);
                return new AddonModelViewHolder(v);
            case AD_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_ad_view, parent, false);
                return new AdViewHolder(v);
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addon_view, parent, false);
                return new AddonModelViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case ADDON_VIEW_TYPE:
                final AddonObject addon = (AddonObject) mAddonsList.get(position);
                // Rows are recycled, so visibility is set in both branches; otherwise a row reused
                // for an unnamed addon would keep showing the previous addon's name.
                if (addon.getAddonName() != null) {
                    ((AddonModelViewHolder) holder).mAddonName.setVisibility(View.VISIBLE);
                    ((AddonModelViewHolder) holder).mAddonName.setText(addon.getAddonName());
                } else
                    ((AddonModelViewHolder) holder).mAddonName.setVisibility(View.GONE);
                // An icon value of 0 means no icon. A nonzero value is loaded as a drawable
                // resource id, and fit() scales it to the ImageView's laid-out size.
                if (addon.getAddonIcon() != 0) {
                    ((AddonModelViewHolder) holder).mAddonIcon.setVisibility(View.VISIBLE);
                    Picasso.get().load(addon.getAddonIcon()).
                            fit().into(((AddonModelViewHolder) holder).mAddonIcon);
                } else
                    ((AddonModelViewHolder) holder).mAddonIcon.setVisibility(View.GONE);
                ((AddonModelViewHolder) holder).mAddonDesc.setText(addon.getAddonDescription());

                break;
            case AD_VIEW_TYPE:
                final AdObject ad = (AdObject) mAddonsList.get(position);
                if (ad.getmAdName() != null) {
                    ((AdViewHolder) holder).mAddonName.setVisibility(View.VISIBLE);
                    ((AdViewHolder) holder).mAddonName.setText(ad.getmAdName());
                } else
                    ((AdViewHolder) holder).mAddonName.setVisibility(View.GONE);
                ((AdViewHolder) holder).mAdDesc.setText(ad.getDescription());
                // The small icon is loaded from a URL that CommonUtils.getSmallIconUrl derives
                // from the ad image, while the preview below loads the ad image itself.
                Picasso.get().load(CommonUtils.getSmallIconUrl(ad.getmAdImage())).into(((AdViewHolder) holder).mIcon);
                Picasso.get().load(ad.getmAdImage())
                        .fit().into(((AdViewHolder) holder).mImageAdPreview);
                break;
        }
    }

    public static class AddonModelViewHolder extends RecyclerView.ViewHolder {
        TextView mAddonName;
        ImageView mAddonIcon;
        TextView mAddonDesc;

        AddonModelViewHolder(View itemView) {
            super(itemView);
            mAddonName = itemView.findViewById(R.id.tv_addon_name_mm);
            mAddonIcon = itemView.findViewById(R.id.img_addon_image_mm);
            mAddonDesc = itemView.findViewById(R.id.tv_addon_short_desc);
        }
    }


    /**
     * Not static, unlike the addon holder, so its click handler can read the adapter's mListener.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        TextView mAddonName;
        ImageView mIcon;
        private final TextView btnInstall;
        private final ImageView mImageAdPreview;
        private final TextView mAdDesc;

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
                        // The position is read at click time rather than bind time, so it reflects
                        // moves made since binding; it is RecyclerView.NO_POSITION (-1) while the
                        // row is being removed.
                        mListener.onAdClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }

}
