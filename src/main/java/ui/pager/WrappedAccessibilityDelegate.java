/*
 * A single accessibility delegate serving several widgets, chosen by kind, with target cast to the
 * matching type. Kind 0 presents a ViewPager as a horizontally scrollable pager with page indexes
 * and forward and backward scroll actions. Kind 2 reports a button's position within a
 * MaterialButtonToggleGroup. Kind 3 mirrors a CheckableImageButton's checkable and checked flags,
 * and kind 4 sets a NavigationMenuItemView's checkable flag. Kind 5 handles the dismiss action
 * that d's default branch adds.
 */
package ui.pager;

import O.c_2;
import P.i_2;
import P.j_2;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import b3.m_2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

public final class WrappedAccessibilityDelegate extends c_2
{
    public final Object target;
    public final int kind;
    
    /**
     * kind must match target's type; a mismatch fails with ClassCastException in whichever
     * callback casts it.
     */
    public WrappedAccessibilityDelegate(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void c(final View view, final AccessibilityEvent accessibilityEvent) {
        final int kind = this.kind;
        boolean scrollable = true;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                super.c(view, accessibilityEvent);
                accessibilityEvent.setClassName((CharSequence)ViewPager.class.getName());
                final PagerAdapter adapter = ((ViewPager)target).w;
                // A pager with no adapter, or with at most one page, is reported as not
                // scrollable.
                if (adapter == null || adapter.getCount() <= 1) {
                    scrollable = false;
                }
                accessibilityEvent.setScrollable(scrollable);
                // 4096 is TYPE_VIEW_SCROLLED. Only for that event are the item count and the from
                // and to indexes set, both to the current item x.
                if (accessibilityEvent.getEventType() == 4096) {
                    final ViewPager viewPager = (ViewPager)target;
                    final PagerAdapter adapter2 = viewPager.w;
                    if (adapter2 != null) {
                        accessibilityEvent.setItemCount(adapter2.getCount());
                        accessibilityEvent.setFromIndex(viewPager.x);
                        accessibilityEvent.setToIndex(viewPager.x);
                    }
                }
                return;
            }
            case 3: {
                super.c(view, accessibilityEvent);
                // Copies the button's v flag into the event's checked state.
                accessibilityEvent.setChecked(((CheckableImageButton)target).v);
                return;
            }
            default: {
                super.c(view, accessibilityEvent);
            }
        }
    }
    
    @Override
    public final void d(final View view, final j_2 accessibilityNodeInfoCompat) {
        final View.AccessibilityDelegate delegate = this.a;
        final AccessibilityNodeInfo info = accessibilityNodeInfoCompat.a;
        final int kind = this.kind;
        int visibleIndex = 0;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                // d calls the wrapped platform delegate a directly instead of the superclass
                // method, then adjusts the node.
                delegate.onInitializeAccessibilityNodeInfo(view, info);
                info.setClassName((CharSequence)ViewPager.class.getName());
                final PagerAdapter adapter = ((ViewPager)target).w;
                boolean scrollable = false;
                if (adapter != null) {
                    if (adapter.getCount() > 1) {
                        scrollable = true;
                    }
                }
                info.setScrollable(scrollable);
                final ViewPager viewPager = (ViewPager)target;
                // Right-scrollable adds ACTION_SCROLL_FORWARD (4096) and left-scrollable adds
                // ACTION_SCROLL_BACKWARD (8192); these are the two actions g handles for kind 0.
                if (viewPager.canScrollHorizontally(1)) {
                    accessibilityNodeInfoCompat.a(4096);
                }
                if (viewPager.canScrollHorizontally(-1)) {
                    accessibilityNodeInfoCompat.a(8192);
                }
                return;
            }
            case 2: {
                delegate.onInitializeAccessibilityNodeInfo(view, info);
                final MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup)target;
                final int c = MaterialButtonToggleGroup.C;
                // Position of the button among the group's counted buttons, or -1
                int position;
                // Walks the children in order, counting only MaterialButton children for which the
                // group's c(child) is true, until the view itself is found. With children [counted
                // button, uncounted button, view], position is 1. A view that is never found gets
                // -1.
                if (view instanceof MaterialButton) {
                    int child = 0;
                    while (true) {
                        position = -1;
                        if (child >= materialButtonToggleGroup.getChildCount()) {
                            break;
                        }
                        if (materialButtonToggleGroup.getChildAt(child) == view) {
                            position = visibleIndex;
                            break;
                        }
                        int nextIndex = visibleIndex;
                        if (materialButtonToggleGroup.getChildAt(child) instanceof MaterialButton) {
                            nextIndex = visibleIndex;
                            if (materialButtonToggleGroup.c(child)) {
                                nextIndex = visibleIndex + 1;
                            }
                        }
                        ++child;
                        visibleIndex = nextIndex;
                    }
                }
                else {
                    position = -1;
                }
                accessibilityNodeInfoCompat.g(i_2.f(0, 1, position, 1, ((MaterialButton)view).G_3));
                return;
            }
            case 3: {
                delegate.onInitializeAccessibilityNodeInfo(view, info);
                final CheckableImageButton checkableImageButton = (CheckableImageButton)target;
                // The button's w flag sets checkable and its v flag sets checked.
                info.setCheckable(checkableImageButton.w);
                info.setChecked(checkableImageButton.v);
                return;
            }
            case 4: {
                delegate.onInitializeAccessibilityNodeInfo(view, info);
                info.setCheckable(((NavigationMenuItemView)target).P);
                return;
            }
            default: {
                delegate.onInitializeAccessibilityNodeInfo(view, info);
                // 1048576 is ACTION_DISMISS. It is added for kinds 1, 5 and any unlisted kind, but
                // only kind 5 handles it in g.
                accessibilityNodeInfoCompat.a(1048576);
                info.setDismissable(true);
            }
        }
    }
    
    @Override
    public final boolean g(final View host, final int action, final Bundle bundle) {
        final int kind = this.kind;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                // The base delegate gets the first chance. Only if it declines is forward moved to
                // x + 1 or backward to x - 1, and only when the pager can scroll that way;
                // otherwise false is returned.
                boolean handled = super.g(host, action, bundle);
                if (!handled) {
                    if (action != 4096) {
                        if (action == 8192) {
                            final ViewPager viewPager = (ViewPager)target;
                            if (viewPager.canScrollHorizontally(-1)) {
                                viewPager.setCurrentItem(viewPager.x - 1);
                                handled = true;
                            }
                        }
                    }
                    else {
                        final ViewPager viewPager = (ViewPager)target;
                        if (viewPager.canScrollHorizontally(1)) {
                            viewPager.setCurrentItem(viewPager.x + 1);
                            handled = true;
                        }
                    }
                }
                return handled;
            }
            default: {
                return super.g(host, action, bundle);
            }
            case 5: {
                boolean handled = true;
                // On kind 5, dismiss calls a(3) on the target and counts as handled; every other
                // action goes to the base delegate.
                if (action == 1048576) {
                    ((m_2)(b3.j_2)target).a(3);
                }
                else {
                    handled = super.g(host, action, bundle);
                }
                return handled;
            }
        }
    }
}
