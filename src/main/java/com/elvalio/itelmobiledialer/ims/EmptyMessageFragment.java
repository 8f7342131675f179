/*
 * Placeholder fragment whose whole view is a single centered TextView reading "No conversation
 * selected"; it takes no arguments and keeps no state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shown when the intent names no conversation.
 */
public class EmptyMessageFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built in code rather than inflated, so the container is not used.
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText("No conversation selected");
		return text;
	}
}
