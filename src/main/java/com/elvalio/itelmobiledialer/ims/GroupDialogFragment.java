/*
 * Shows a group's members in an alert dialog titled with the group name. newInstance packs the
 * member numbers, the name and the id into the fragment's arguments, and onCreateDialog reads them
 * back. Each number is labelled with its contact name when one is found.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalio.itelmobiledialer.util.ContactDataHelper;

/**
 * Lists the members of a group chat, by contact name where one is known.
 */
public class GroupDialogFragment extends DialogFragment {
	/**
	 * The values go into the arguments so they survive re-creation of the fragment; onCreateDialog
	 * reads only "members" and "groupname".
	 */
	public static GroupDialogFragment newInstance(String[] memberNumbers, String groupName, String groupId) {
		GroupDialogFragment fragment = new GroupDialogFragment();
		Bundle args = new Bundle();
		args.putStringArray("members", memberNumbers);
		args.putString("groupname", groupName);
		args.putString("groupid", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] numbers = getArguments().getStringArray("members");
		// A missing member list gives an empty list rather than a NullPointerException in the
		// loop.
		if (numbers == null) {
			numbers = new String[0];
		}
		String[] names = new String[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			String name = ContactDataHelper.getContactName(getActivity(), numbers[i]);
			// For example, "+123" with the contact name "Alex" shows "Alex (+123)", while a null
			// or empty name shows just "+123".
			names[i] = name == null || name.length() == 0 ? numbers[i] : name + " (" + numbers[i] + ")";
		}
		// The items have no click listener; the OK button only closes the dialog.
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("groupname"))
				.setItems(names, null).setPositiveButton(android.R.string.ok, null).create();
	}
}
