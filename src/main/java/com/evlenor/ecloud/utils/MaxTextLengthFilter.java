/*
 * Limits how much text an EditText accepts by charging each character a cost: 1 for ASCII (code
 * below 128) and ratio for anything else, against a budget of maxLength × ratio. The filter first
 * totals the cost of the existing text outside the replaced range, then admits as much of the
 * incoming text as still fits, and tells the optional listener whenever incoming text had to be
 * cut.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * 功能：对EditText进行长度限制
 * 非ASCII字符按 ratio 计算长度
 */
public class MaxTextLengthFilter implements InputFilter {


    public static final int INPUT_NOTICE = 0;//输入提示
    public static final int PAST_NOTICE = 1;//超过长度
    private int maxLen;//最大长度
    private int ratio = 3;//单字长度
    private Context context;
    private Toast toast;
    private InputListener listener = null;

    public interface InputListener {
        public void onNotice(int type);
    }


    /**
     * The budget is stored in cost units, so maxLength counts non-ASCII characters: ratio 3 and
     * maxLength 10 give maxLen 30, room for 10 non-ASCII or 30 ASCII characters.
     */
    public MaxTextLengthFilter(Context activity, int ratio, int maxLength, InputListener listener) {
        this.ratio = ratio;
        this.maxLen = maxLength * ratio;
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {

        int dindex = 0;
        int count = 0;


        // Cost of the text already in the field, not counting the range being replaced. The loop
        // stops once the budget is exceeded.
        while (count <= maxLen && dindex < dest.length()) {
            char c = dest.charAt(dindex++);
            // dindex has already been advanced, so this skips the character at dindex − 1 when it
            // lies in [dstart, dend), the part being replaced.
            if (dindex > dstart && dindex <= dend) {
                continue;
            }
            if (c < 128) {
                count = count + 1;
            } else {
                count = count + ratio;
            }
        }

        if (count > maxLen) {
            // The field is already over budget, so the insertion is rejected.
            return "";
        }

        int sindex = 0;
        while (count <= maxLen && sindex < source.length()) {
            char c = source.charAt(sindex++);
            if (c < 128) {
                count = count + 1;
            } else {
                count = count + ratio;
            }
        }

        // The loop exits right after the character that pushed the cost over, so step back one to
        // exclude it. Example: maxLen 30, existing cost 28, source "你a": 你 brings it to 31, sindex
        // becomes 1 and then 0, and nothing is inserted.
        if (count > maxLen) {
            sindex--;
        }

        // True only when the source loop stopped on overflow, so the listener hears about cut
        // input and not about input that fit.
        if (count >= (maxLen + 1)) {
            int tag = INPUT_NOTICE;
            // With ratio 3 and maxLen 30 the threshold is 40, so PAST_NOTICE is chosen once end +
            // dstart reaches 14 (42); at 13 (39) it stays INPUT_NOTICE.
            if ((end + dstart) * ratio >= (maxLen + 10)) {
                tag = PAST_NOTICE;
            }
            if (listener != null) {
                listener.onNotice(tag);
            }

        }

        // The returned prefix replaces the incoming text; when everything fit, it is the whole
        // source.
        return source.subSequence(0, sindex);

    }
}
