// Stand-in for Google+ in Play services (play-services-plus, not served; one stand-in for the whole gms family): a
// Google+ profile.
package com.google.android.gms.plus.model.people;

public interface Person {
    interface Image {
        String getUrl();
    }

    String getDisplayName();

    Image getImage();
}
