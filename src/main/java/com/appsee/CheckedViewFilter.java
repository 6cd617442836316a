/*
 * View filter accepting a view only when ViewUtils reports it checked.
 */
package com.appsee;

import android.view.View;

final class CheckedViewFilter implements ViewFilter2 {
    @Override
    public boolean accept(View view) {
        return ViewUtils.isChecked(view);
    }
}
