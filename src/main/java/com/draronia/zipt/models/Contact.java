/*
 * Holds a contact's name, image URI and integer type, all mutable. It implements Serializable, so
 * every field must stay serializable; today they are two Strings and an int.
 */
package com.draronia.zipt.models;

import java.io.Serializable;

public class Contact implements Serializable {
    public String name;
    public String imageUri;
    /**
     * The meaning of each type value is decided by the callers; this class only stores the int.
     */
    public int type;

    public Contact(String name, String imageUri, int type) {
        this.name = name;
        this.imageUri = imageUri;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getImageUri() {
        return imageUri;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setType(int type) {
        this.type = type;
    }
}
