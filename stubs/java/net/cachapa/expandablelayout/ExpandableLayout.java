// Stand-in for the ExpandableLayout library (net.cachapa.expandablelayout): holds only the members the app calls.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that is shown when expanded and GONE when collapsed, without animation. The XML
 * attribute {@code el_expanded} sets the first state; it starts collapsed by default.
 */
public class ExpandableLayout extends FrameLayout {

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        boolean expanded = a.getBoolean(R.styleable.ExpandableLayout_el_expanded, false);
        a.recycle();
        setVisibility(expanded ? VISIBLE : GONE);
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }

    public void toggle() {
        if (isExpanded()) {
            collapse();
        } else {
            expand();
        }
    }
}
