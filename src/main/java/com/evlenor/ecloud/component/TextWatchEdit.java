/*
 * Caps an EditText at a maximum length by cutting the text back whenever a change pushes it over
 * the limit, and can also show a "current/max" counter in a TextView.
 */
package com.evlenor.ecloud.component;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class TextWatchEdit implements TextWatcher {
    private int mMaxLength;
    private EditText mEditText;
    private TextView mTextView;

    public TextWatchEdit(int pMaxLength, EditText pEditText) {
        this.mMaxLength = pMaxLength;
        this.mEditText = pEditText;
    }

    public TextWatchEdit(int pMaxLength, EditText pEditText, TextView pTextView) {
        this(pMaxLength, pEditText);
        this.mTextView = pTextView;
    }

    @Override
    public void beforeTextChanged(CharSequence pS, int pStart, int pCount, int pAfter) {

    }

    @Override
    public void onTextChanged(CharSequence pS, int pStart, int pBefore, int pCount) {
        if (mTextView != null) {
            StringBuffer tBuffer = new StringBuffer();
            // The count uses the text as just changed, before any cut, so pasting 25 characters
            // with a limit of 20 first shows 25/20.
            tBuffer.append(pS.length());
            tBuffer.append("/");
            tBuffer.append(this.mMaxLength);
            mTextView.setText(tBuffer.toString());
        }
        Editable tEditable = mEditText.getText();
        int tOldLength = tEditable.length();
        if (tOldLength > mMaxLength) {
            int tSelection = Selection.getSelectionEnd(tEditable);
            String tOldString = tEditable.toString();
            String tNewString = tOldString.substring(0, mMaxLength);
            // setText replaces the text and resets the cursor, so the cursor end saved above is
            // restored, clamped to the new end. With a limit of 20, a cursor at 23 lands at 20 and
            // a cursor at 5 stays at 5.
            mEditText.setText(tNewString);

            tEditable = mEditText.getText();
            int tNewLength = tEditable.length();
            if (tSelection > tNewLength) {
                tSelection = tNewLength;
            }
            Selection.setSelection(tEditable, tSelection);
        }
    }

    @Override
    public void afterTextChanged(Editable pEditable) {

    }

}
