// Stand-in for the Dropbox Chooser (a zip library project, never on Maven): a cloud file picker. There is no
// Dropbox app here, so launch opens nothing; a result handed back carries the link as the intent's data.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class DbxChooser {
    public enum ResultType {
        PREVIEW_LINK, DIRECT_LINK, FILE_CONTENT
    }

    public static class Result {
        private final Uri link;

        public Result(Intent intent) {
            link = intent != null && intent.getData() != null ? intent.getData() : Uri.EMPTY;
        }

        public Uri getLink() {
            return link;
        }
    }

    public DbxChooser(String appKey) {}

    public DbxChooser forResultType(ResultType resultType) {
        return this;
    }

    public void launch(Activity activity, int requestCode) {}
}
