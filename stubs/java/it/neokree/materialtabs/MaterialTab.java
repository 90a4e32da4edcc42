// Stand-in for a MaterialTabs tab: a title shown in a TextView, a listener and its position in
// the MaterialTabHost. Get one from MaterialTabHost.newTab().
package it.neokree.materialtabs;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialTab {

    private static final int SELECTED_BACKGROUND = 0xFF3F51B5;
    private static final int SELECTED_TEXT = 0xFFFFFFFF;
    private static final int UNSELECTED_BACKGROUND = 0xFFE8EAF6;
    private static final int UNSELECTED_TEXT = 0xFF1A237E;

    final TextView view;
    MaterialTabListener listener;
    int position = -1;

    MaterialTab(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        showSelected(false);
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    /** The index of this tab in its host, or -1 before it is added. */
    public int getPosition() {
        return position;
    }

    void showSelected(boolean selected) {
        view.setSelected(selected);
        view.setBackgroundColor(selected ? SELECTED_BACKGROUND : UNSELECTED_BACKGROUND);
        view.setTextColor(selected ? SELECTED_TEXT : UNSELECTED_TEXT);
    }
}
