/*
 * Static helpers that read multi-touch pointer data from a MotionEvent, truncating float
 * coordinates to int.
 */
package com.quanenia.champman;

import android.view.MotionEvent;

/** Multi-touch accessors; the reported pointer count is capped at two.
 */
class EclairMethods {

	static int getPointerCount(MotionEvent aEvent) {
		int count = aEvent.getPointerCount();
		// Events with three or more pointers report 2, so callers that loop over the count visit
		// only indices 0 and 1.
		return count > 2 ? 2 : count;
	}

	static int getX(MotionEvent aEvent, int aIndex) {
		return (int) aEvent.getX(aIndex);
	}

	static int getY(MotionEvent aEvent, int aIndex) {
		return (int) aEvent.getY(aIndex);
	}

	static int getPointerId(MotionEvent aEvent, int aIndex) {
		return aEvent.getPointerId(aIndex);
	}
}
