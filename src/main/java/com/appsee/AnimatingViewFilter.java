/*
 * View filter accepting a view only while ViewUtils reports it animating.
 */
package com.appsee;

import android.view.View;

final class AnimatingViewFilter implements ViewFilter2
{
	@Override
	public boolean accept(View view)
	{
		return ViewUtils.isAnimating(view);
	}
}
