// Stand-in for the SegmentedButton group: a horizontal row whose buttons are the child views
// declared inside it; a click selects that child and reports its index.
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentedButtonGroup extends LinearLayout {

    private static final int SELECTED_BACKGROUND = 0xFF3F51B5;
    private static final int SELECTED_TEXT = 0xFFFFFFFF;
    private static final int UNSELECTED_BACKGROUND = 0xFFE8EAF6;
    private static final int UNSELECTED_TEXT = 0xFF1A237E;

    public interface OnClickedButtonListener {
        void onClickedButton(int position);
    }

    private OnClickedButtonListener listener;
    private int selectedPosition = 0;

    public SegmentedButtonGroup(Context context) {
        this(context, null);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnClickedButtonListener(OnClickedButtonListener listener) {
        this.listener = listener;
    }

    /** Every way of adding a child ends here, so each child (a button) gets the click handling. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(indexOfChild(v));
            }
        });
        showSelected();
    }

    /** Selects the clicked child and reports its index. */
    private void onButtonClicked(int position) {
        selectedPosition = position;
        showSelected();
        if (listener != null) {
            listener.onClickedButton(position);
        }
    }

    private void showSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = i == selectedPosition;
            child.setSelected(selected);
            child.setBackgroundColor(selected ? SELECTED_BACKGROUND : UNSELECTED_BACKGROUND);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(selected ? SELECTED_TEXT : UNSELECTED_TEXT);
            }
        }
    }
}
