// Stand-in for the caller-ID SDK's missing com.calldorado.data.Search: the result of a caller
// lookup for one number, cached in CachingModule.
package com.calldorado.data;

import java.util.ArrayList;
import java.util.List;

public class Search {

    private final String phoneNumber;
    private final List<Item> items = new ArrayList<>();

    public Search(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public List<Item> getItems() {
        return items;
    }

    public static boolean hasResults(Search search) {
        return search != null && !search.items.isEmpty();
    }
}
