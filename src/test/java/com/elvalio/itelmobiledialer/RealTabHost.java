package com.elvalio.itelmobiledialer;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's ShadowTabHost and ShadowTabSpec keep the tabs in a
 * list of their own and never put their indicators into the TabWidget, which RootActivityBack1
 * reads. Robolectric cannot launch embedded activities, so the tab activities are built by
 * Robolectric and their windows shown in the tabs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, Activity> activities = new HashMap<>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = activities.get(id);
			if (activity == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, intent).create().start().resume().get();
				activities.put(id, activity);
			}
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
