/*
 * Accepts a view only while ViewUtils reports its ripple as active.
 */
package com.appsee;

import android.view.View;

final class RippleViewFilter implements ViewFilter2 {
    @Override
    public boolean accept(View viewCandidate) {
        return ViewUtils.isRippleActive(viewCandidate);
    }
}
