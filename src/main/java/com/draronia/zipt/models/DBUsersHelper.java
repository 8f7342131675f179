package com.draronia.zipt.models;

import com.draronia.zipt.database.models.Users;

import java.util.ArrayList;
import java.util.List;

/**
 * List of contacts handed back by the contact requests (a RoboSpice result needs a class).
 */
public class DBUsersHelper {

    private List<Users> listOfUsers = new ArrayList<>();

    public DBUsersHelper() {
    }

    public void addToList(Users user) {
        listOfUsers.add(user);
    }

    public List<Users> getListOfUsers() {
        return listOfUsers;
    }
}
