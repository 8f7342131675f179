/*
 * Returns true only when the results array is non-null, non-empty and every entry is
 * PERMISSION_GRANTED.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.content.pm.PackageManager;

class PermissionChecker {
	static boolean allGranted(int[] grantResults) {
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
