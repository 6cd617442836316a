/*
 * Lets implementations add views to the caller's list, given a TouchRouter.
 */
package com.appsee;

import android.view.View;

import java.util.List;

interface ViewVisitor {
    void collectViews(TouchRouter touchRouter, List<View> viewList);
}
