package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

import java.util.Comparator;

/**
 * An account as the server lists it. The id is kept as a String; a numeric id in the JSON is read
 * as its text.
 */
public class Account {

    @Expose
    private String id;
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Orders accounts by name.
     */
    public static Comparator<Account> getNameComparator() {
        return new AccountNameComparator();
    }

    static class AccountNameComparator implements Comparator<Account> {

        @Override
        public int compare(Account obj1, Account obj2) {
            return obj1.name.compareTo(obj2.name);
        }

    }

}
