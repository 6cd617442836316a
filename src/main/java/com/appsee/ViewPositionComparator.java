/*
 * Orders views by their global rectangle, comparing left edges first and using top edges only as
 * the tie-breaker.
 */
package com.appsee;

import android.graphics.Rect;
import android.view.View;

import java.util.Comparator;

final class ViewPositionComparator implements Comparator<View>
{			
	@Override
	public int compare(View lhs, View rhs)
	{			
		Rect lhsRect = ViewUtils.getGlobalRect(lhs);
		Rect rhsRect = ViewUtils.getGlobalRect(rhs);
		
		// For example, left 10/top 50 sorts before left 20/top 0, and equal left and top compare
		// as 0 whatever the sizes.
		return lhsRect.left == rhsRect.left ? lhsRect.top == rhsRect.top ? 0 : lhsRect.top < rhsRect.top ? -1 : 1 : lhsRect.left < rhsRect.left ? -1 : 1;
	}
}
