/*
 * Hides a FloatingActionButton while the content scrolls toward its end and shows it again when
 * scrolling back. onStartNestedScroll accepts vertical nested scrolls so that onNestedScroll
 * receives them, and the sign of dyConsumed picks the direction.
 */
package com.valtevel.lupe.widget;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Makes any RecyclerView in the same CoordinatorLayout a dependency of the button.
        return (dependency instanceof RecyclerView);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type,consumed);
        // A positive dyConsumed means scrolling toward the end of the content. Checking for a
        // visible button first avoids starting a hide on one that is already hidden.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    // After the hide animation the button is set to INVISIBLE rather than GONE, so
                    // it keeps its layout space.
                    fab.setVisibility(View.INVISIBLE);
                }
            });


        } else if (dyConsumed < 0 && (child.getVisibility() != View.VISIBLE)) {
            child.show();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Returns true only when the axes are exactly vertical, so this behavior receives the
        // later onNestedScroll calls. Any other axes defer to the superclass.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
