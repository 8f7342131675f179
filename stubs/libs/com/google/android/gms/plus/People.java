// Stand-in for Google+ in Play services (play-services-plus, not served; one stand-in for the whole gms family).
// Without a connected client there is no current person and no result arrives.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public class People {
    public interface LoadPeopleResult extends Result {
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        return new PendingResult<>();
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return null;
    }
}
