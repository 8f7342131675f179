/*
 * Starts loader id 1 on the given LoaderManager; its loader copies the phone's contacts into
 * ContactDatabase on a background thread, and the result is ignored.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;

/**
 * Starts the dialpad's background loader, which copies the phone's contacts into ContactDatabase
 * so numbers show names.
 */
public class LoaderHelper {
	private static final int CONTACTS_LOADER = 1;

	public static void init(final FragmentActivity activity, LoaderManager loaderManager) {
		// With an existing loader of id 1, initLoader reuses it instead of making a new one.
		loaderManager.initLoader(CONTACTS_LOADER, null, new LoaderManager.LoaderCallbacks<Boolean>() {
			@Override
			public Loader<Boolean> onCreateLoader(int id, Bundle args) {
				return new ContactSyncLoader(activity);
			}

			@Override
			public void onLoadFinished(Loader<Boolean> loader, Boolean synced) {
			}

			@Override
			public void onLoaderReset(Loader<Boolean> loader) {
			}
		});
	}

	static class ContactSyncLoader extends AsyncTaskLoader<Boolean> {
		ContactSyncLoader(Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
			// forceLoad runs on every start, so each start of the loader syncs contacts again.
			forceLoad();
		}

		@Override
		public Boolean loadInBackground() {
			try {
				ContactDatabase.getInstance(getContext()).syncContacts();
				return true;
			} catch (SecurityException e) {
				// contacts may not be read yet
				return false;
			}
		}
	}
}
