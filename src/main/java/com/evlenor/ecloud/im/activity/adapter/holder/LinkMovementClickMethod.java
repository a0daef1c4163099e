/*
 * Makes links in a TextView respond only to short taps. A down event on a link selects it as press
 * feedback, and the matching up event opens it only if it came before the long-press timeout.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 文本中的链接只在短按时响应；长按与不在链接上的点击交给文本控件本身（长按菜单、行点击）
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

	private long downTime;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
		}
		// Move and cancel events are never consumed here.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		// Touch coordinates become text-layout coordinates by subtracting padding and adding
		// scroll.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout == null) {
			return false;
		}
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		// With no link under the finger, returning false leaves the event to the TextView's own
		// click and long-press handling.
		if (links.length == 0) {
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_UP) {
			// 按下时间超过长按时长时不打开链接，由长按菜单处理
			if (System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {
				links[0].onClick(widget);
			}
			Selection.removeSelection(buffer);
		} else {
			// Consuming the down event keeps the gesture here, so the up event arrives at this
			// method.
			Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
		}
		return true;
	}
}
