// Stand-in for the Audience Network native ad base class: only its view traversal predicate,
// which adapters receive when they load, is needed.
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase {

    /** Decides whether a view inside an ad's view tree is walked (for example to attach clicks). */
    public interface ViewTraversalPredicate {
        boolean shouldTraverse(View view);
    }

    private static final ViewTraversalPredicate TRAVERSE_ALL = new ViewTraversalPredicate() {
        @Override
        public boolean shouldTraverse(View view) {
            return true;
        }
    };

    /** Returns a predicate that walks every view. */
    public static ViewTraversalPredicate getViewTraversalPredicate() {
        return TRAVERSE_ALL;
    }
}
