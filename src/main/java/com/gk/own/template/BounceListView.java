package com.gk.own.template;

import android.content.Context;
import android.widget.ListView;

import com.gk.own.media.util.DensityUtil;

/**
 * A ListView that may be dragged a little past its first and last rows, then springs back.
 */
public class BounceListView extends ListView {
	private static final int MAX_Y_OVERSCROLL_DP = 40;
	private final int maxYOverscroll;

	public BounceListView(Context context) {
		super(context);
		maxYOverscroll = DensityUtil.dip2px(context, MAX_Y_OVERSCROLL_DP);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxYOverscroll, isTouchEvent);
	}
}
