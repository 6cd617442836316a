package com.appsee;

import android.view.View;

final class TouchableViewFilter implements ViewFilter2
{
	@Override
	public boolean accept(View view)
	{
		return ViewUtils.isAnimating(view);
	}
}
