package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A dialpad key: its first line is the key's digit (or '*', '#'), an optional second line the
 * letters.
 */
public class TwoTextButton extends Button {

	public TwoTextButton(Context context) {
		super(context);
	}

	public TwoTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The key's digit. */
	public String getLabel() {
		String text = getText().toString();
		int newline = text.indexOf('\n');
		return (newline < 0 ? text : text.substring(0, newline)).trim();
	}
}
