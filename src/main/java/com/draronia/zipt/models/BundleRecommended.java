package com.draronia.zipt.models;

import com.draronia.zipt.database.models.Users;

import java.util.List;

/**
 * A country worth a bundle, with a few of the user's contacts there.
 */
public class BundleRecommended {

    private Country country;
    private List<Users> usersList;

    public BundleRecommended() {
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setUsersList(List<Users> usersList) {
        this.usersList = usersList;
    }
}
