// Stand-in for the MaterialTabs tab bar: a horizontal row of equal-width tabs that shows the
// selected one and tells the tabs' listeners about clicks.
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<>();
    private int selectedPosition = -1;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    /** Adds the tab at the end of the row. The first tab added is selected. */
    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(tab);
            }
        });
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (selectedPosition < 0) {
            setSelectedNavigationItem(0);
        }
    }

    /**
     * Only changes which tab is shown as selected; no listener is called, so a pager can call this
     * from its page-change listener. A position outside the tabs is ignored.
     */
    public void setSelectedNavigationItem(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        selectedPosition = position;
        for (MaterialTab tab : tabs) {
            tab.showSelected(tab.position == position);
        }
    }

    /**
     * A click on the selected tab reports onTabReselected. A click on another tab selects it, then
     * reports onTabUnselected for the old tab and onTabSelected for the new one.
     */
    private void onTabClicked(MaterialTab tab) {
        if (tab.position == selectedPosition) {
            if (tab.listener != null) {
                tab.listener.onTabReselected(tab);
            }
            return;
        }
        MaterialTab oldTab = selectedPosition >= 0 ? tabs.get(selectedPosition) : null;
        setSelectedNavigationItem(tab.position);
        if (oldTab != null && oldTab.listener != null) {
            oldTab.listener.onTabUnselected(oldTab);
        }
        if (tab.listener != null) {
            tab.listener.onTabSelected(tab);
        }
    }
}
