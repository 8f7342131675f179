package com.draronia.zipt.utils.accounts;

import java.util.List;

/**
 * What the device's owner profile knows about its user.
 */
public class OwnerInfo {

    private final List<OwnerProfile> listOfOwners;

    public OwnerInfo(List<OwnerProfile> listOfOwners) {
        this.listOfOwners = listOfOwners;
    }

    public List<OwnerProfile> getListOfOwners() {
        return listOfOwners;
    }

    /**
     * One entry of the owner profile: a name or an email address.
     */
    public static class OwnerProfile {

        private final String name;
        private final String email;

        public OwnerProfile(String name, String email) {
            this.name = name;
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }
    }
}
