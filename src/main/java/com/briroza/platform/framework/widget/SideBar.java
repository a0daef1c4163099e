/*
 * Vertical letter index that shows only the initials found among a list of contact nodes. setArray
 * looks up each node's user in the local user store and takes the upper-cased first letter of its
 * first-name spelling. It keeps the letters in the order they are first seen. onDraw splits the
 * height evenly among the letters. Touch events map the finger's y to a slot, highlight that slot
 * and report its letter to the listener each time the finger enters a new slot.
 */
package com.briroza.platform.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.view.tree.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录右侧的字母索引条，只列出联系人里出现过的首字母
 */
public class SideBar extends View {

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Distinct initials in the order they are first met in setArray; they are not sorted.
	 */
	private List<String> letters = new ArrayList<>();
	/**
	 * Index of the highlighted letter, or -1 when no finger is down.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	/**
	 * 按联系人的排序字母生成索引
	 */
	public void setArray(List<Node> nodes) {
		letters.clear();
		UserDao dao = UserDao.getInstance(getContext());
		for (Node node : nodes) {
			// A node is skipped when it has no id, when its user is missing from the store, or
			// when the user's spelling is empty.
			if (node.getId() == null || node.getId().length() == 0) {
				continue;
			}
			UserInfo info = dao.getUserInfoById(node.getId());
			String spell = info == null ? null : info.getFirstNameSpell();
			if (spell != null && spell.length() > 0) {
				String letter = spell.substring(0, 1).toUpperCase();
				// Only the first occurrence of a letter is kept, so each letter gets exactly one
				// slot.
				if (!letters.contains(letter)) {
					letters.add(letter);
				}
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		// Each letter gets an equal slot. On a 520 px bar with 26 letters a slot is 20 px. The
		// text size is then 16 px unless the width is smaller, and letter 0 has its baseline at 20
		// - 4 = 16 px.
		float singleHeight = (float) getHeight() / letters.size();
		paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			canvas.drawText(letters.get(i), getWidth() / 2f, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letters.isEmpty()) {
			return false;
		}
		// Maps y to a slot index. On that 520 px bar with 26 letters, y 250 gives (int)(250 / 520
		// * 26) = 12, which is the thirteenth letter.
		int c = (int) (event.getY() / getHeight() * letters.size());
		// Lifting or cancelling clears the highlight but sends no callback.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (c != choose && c >= 0 && c < letters.size()) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(c));
			}
		}
		invalidate();
		// While letters exist, every event is consumed, including ACTION_DOWN, so the whole
		// gesture stays on this view.
		return true;
	}
}
