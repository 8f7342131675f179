package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The dialpad's number field; the keys insert and delete at the cursor.
 */
public class NumberView extends EditText {

	public NumberView(Context context) {
		super(context);
	}

	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Replaces the selection (or inserts at the cursor) with the digit. */
	public void appendDigit(String digit) {
		Editable text = getText();
		int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
		int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
		text.replace(start, end, digit);
		setSelection(start + digit.length());
	}

	/** Deletes the selection, or the character before the cursor. */
	public void deleteDigit() {
		Editable text = getText();
		int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
		int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
		if (start != end) {
			text.delete(start, end);
			setSelection(start);
		} else if (start > 0) {
			text.delete(start - 1, start);
			setSelection(start - 1);
		}
	}
}
