/*
 * Callback through which ListAdapter reports ids of clicked or selected items.
 */
package com.dradevik.textures.pack.texturecommons;

import android.view.View;

public interface ListTouchListener {

    void onClick(final int userId, View view);

    void onSelect(final int userId);

}
