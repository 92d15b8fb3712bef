package cn.dravedor.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer whose handle lets a touch on its child tagged "click_intercepted" reach that
 * child, so the child can be clicked instead of dragging or toggling the drawer.
 */
public class ClickableSlidingDrawer extends SlidingDrawer {

	public ClickableSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		View child = getHandle().findViewWithTag("click_intercepted");
		if (child != null && child.isShown()) {
			int[] drawer = new int[2];
			int[] target = new int[2];
			getLocationInWindow(drawer);
			child.getLocationInWindow(target);
			float x = event.getX() + drawer[0] - target[0];
			float y = event.getY() + drawer[1] - target[1];
			if (x >= 0 && y >= 0 && x < child.getWidth() && y < child.getHeight()) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
