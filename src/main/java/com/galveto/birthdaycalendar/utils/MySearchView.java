/*
 * SearchView that reports its own expand and collapse through the OnActionViewExpandedCollapsed
 * listener, so a screen can react when the search action view opens or closes. The listener has to
 * be set before the view is first expanded or collapsed, because both overrides call it without a
 * null check.
 */
package com.galveto.birthdaycalendar.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

public class MySearchView extends SearchView {
    
    private OnActionViewExpandedCollapsed onActionViewExpandedCollapsed;
    
    public MySearchView(@NonNull Context context) {
        // Passes a null AttributeSet, so this view is built from code and takes no XML attributes.
        super(context, null);
    }
    
    @Override
    public void onActionViewCollapsed() {
        // The super call runs first, so the listener is notified only after the view has
        // collapsed; the expand override keeps the same order.
        super.onActionViewCollapsed();
        onActionViewExpandedCollapsed.onActionViewCollapsed();
    }
    
    @Override
    public void onActionViewExpanded() {
        super.onActionViewExpanded();
        onActionViewExpandedCollapsed.onActionViewExpanded();
    }
    
    public void setOnActionViewExpandedCollapsed(OnActionViewExpandedCollapsed onActionViewExpandedCollapsed) {
        this.onActionViewExpandedCollapsed = onActionViewExpandedCollapsed;
    }
    
    
    public interface OnActionViewExpandedCollapsed {
        void onActionViewCollapsed();
        void onActionViewExpanded();
    }
    
    
    
    
}
