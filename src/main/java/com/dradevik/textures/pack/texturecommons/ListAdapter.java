/*
 * Feeds a RecyclerView with a filterable list of wrapped type models, each shown as a name, an
 * asset image and a selection overlay. The full list is kept apart from a filtered copy, and every
 * position in binding, counting and setItem indexes the filtered copy. Clicks, long presses and
 * setItem report the item's id to a ListTouchListener, then mark the matching items selected,
 * clear all others and rebind the whole list. A selected item scales in, and the item that last
 * finished scaling in scales out, using two animations shared by all rows.
 */
package com.dradevik.textures.pack.texturecommons;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevik.textures.pack.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.UserViewHolder> {

    /**
     * Receives the id of each clicked or long-pressed item; in single-select mode it also receives
     * the clicked row view.
     */
    private final ListTouchListener actionListener;
    private final Context context;
    /**
     * Kept as passed in, and may be null; setFilter always rebuilds the visible list from it.
     */
    private final ArrayList<WrappedUser> users;
    private final ArrayList<WrappedUser> filteredUsers;
    /**
     * SINGLE_SELECT sends clicks to onClick, and any other mode sends them to onSelect.
     */
    private ListAdapterMode mode = ListAdapterMode.SINGLE_SELECT;

    /**
     * One animation object of each kind serves every row, so each bind replaces the listener set
     * by the previous bind.
     */
    private Animation animOut;
    private final Animation animIn;

    /**
     * The root of the item whose scale-in animation finished last, so the next selection can
     * scale it out.
     */
    View previousItemView;

    private View tempView = null;

    public ListAdapter(final Context context, final ListTouchListener actionListener, final ArrayList<WrappedUser> users) {
        this.context = context;
        this.actionListener = actionListener;
        this.users = users;
        this.filteredUsers = new ArrayList<>();
        // A null list leaves the adapter empty rather than failing.
        if (users != null) {
            this.filteredUsers.addAll(users);
        }
        animOut = AnimationUtils.loadAnimation(context, R.anim.scale_out_tv);
        animIn = AnimationUtils.loadAnimation(context, R.anim.scale_in_tv);


    }

    public void setMode(final ListAdapterMode mode) {
        this.mode = mode;
    }

    /**
     * Keeps the items whose name contains the filter, ignoring case: "bri" keeps "Brick", and an
     * empty filter keeps everything. The filter must not be null, since toLowerCase is called on
     * it.
     */
    public void setFilter(final String filter) {
        filteredUsers.clear();
        if (users != null) {
            for (WrappedUser u : users) {
                if (u.getUser().getName().toLowerCase().contains(filter.toLowerCase())) {
                    filteredUsers.add(u);
                }
            }
        }
        // The whole visible list may have changed, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives the row the parent's layout parameters
        // while leaving the attaching to RecyclerView.
        return new UserViewHolder(inflater.inflate(R.layout.type_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final UserViewHolder holder, final int position) {
        final WrappedUser wrappedUser = filteredUsers.get(position);
        // Names are shown in plural form except "All", so "Brick" shows as "Bricks".
        if (wrappedUser.getUser().getName().equalsIgnoreCase("All")) {
            holder.nameText.setText(wrappedUser.getUser().getName());
        } else
            holder.nameText.setText(wrappedUser.getUser().getName() + "s");

        // The image follows the item's id, so the type with id 3 loads images/type3.jpg.
        Picasso.get().load("file:///android_asset/images/type" + wrappedUser.getUser().getId() + ".jpg").fit()
                .into(holder.bg);

        // Selected rows get the overlay's selected state and play the scale-in animation, and the
        // row that finished scaling in before is scaled out first.
        if (wrappedUser.isSelected()) {
            holder.overlayType.setSelected(wrappedUser.isSelected());
            animIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Remembers this row once its scale-in ends, so the next selected bind can
                    // scale it out.
                    previousItemView = holder.root;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if (previousItemView != null) {
                previousItemView.startAnimation(animOut);
                animOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Fill-after keeps each row at its final scale instead of snapping back when the
                // animation ends.
                animOut.setFillAfter(true);
                holder.root.startAnimation(animIn);
                animIn.setFillAfter(true);

            } else {
                holder.root.startAnimation(animIn);
                animIn.setFillAfter(true);
            }




        } else {
            // Unselected rows only clear the overlay state and start no animation.
            holder.overlayType.setSelected(wrappedUser.isSelected());
        }

        // A long press reports through onSelect in every mode; returning true consumes the event,
        // so no click follows.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                actionListener.onSelect(wrappedUser.getUser().getId());
                return true;
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mode == ListAdapterMode.SINGLE_SELECT) {
                    actionListener.onClick(wrappedUser.getUser().getId(), holder.root);
                } else {
                    actionListener.onSelect(wrappedUser.getUser().getId());
                }
                // The loop below then sets every item with this id to selected and all others to
                // unselected, so the clicked item always ends up selected.
                wrappedUser.setSelected(!wrappedUser.isSelected());
                for (int u = 0; u < filteredUsers.size(); u++) {
                    if (wrappedUser.getUser().getId() == filteredUsers.get(u).getUser().getId()) {
                        filteredUsers.get(u).setSelected(true);
                    } else
                        filteredUsers.get(u).setSelected(false);
                }
                // Rebinds all rows so overlays and animations match the new selection.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredUsers.size();
    }

    /**
     * Does the same as a row click for the item at this filtered position, but passes a null view
     * to onClick. A position outside the filtered list throws IndexOutOfBoundsException.
     */
    public void setItem(final int position) {
        final WrappedUser wrappedUser = filteredUsers.get(position);
        if (mode == ListAdapterMode.SINGLE_SELECT) {
            actionListener.onClick(wrappedUser.getUser().getId(), null);
        } else {
            actionListener.onSelect(wrappedUser.getUser().getId());
        }
        wrappedUser.setSelected(!wrappedUser.isSelected());
        for (int u = 0; u < filteredUsers.size(); u++) {
            if (wrappedUser.getUser().getId() == filteredUsers.get(u).getUser().getId()) {
                filteredUsers.get(u).setSelected(true);
            } else
                filteredUsers.get(u).setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Selects the item at this filtered position like setItem, but calls no listener.
     */
    public void setFirstItem(final int position) {
        final WrappedUser wrappedUser = filteredUsers.get(position);
        wrappedUser.setSelected(!wrappedUser.isSelected());
        for (int u = 0; u < filteredUsers.size(); u++) {
            if (wrappedUser.getUser().getId() == filteredUsers.get(u).getUser().getId()) {
                filteredUsers.get(u).setSelected(true);
            } else
                filteredUsers.get(u).setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the name, image, overlay and root views of one type_list_item row, so binding does no
     * view lookups.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        View overlayType;
        ImageView bg;
        View root;

        UserViewHolder(final View itemView) {
            super(itemView);
            this.root = itemView;
            this.nameText = itemView.findViewById(R.id.tv_type_name);
            this.bg = itemView.findViewById(R.id.img_type);
            this.overlayType = itemView.findViewById(R.id.view_overlay_type);
        }
    }

    public enum ListAdapterMode {

        SINGLE_SELECT, MULTI_SELECT
    }


}
