// Stand-in for the caller-ID SDK's missing com.calldorado.data.Item: one caller found by a lookup
// (name, address, phone numbers, and whether it is a business or reported as spam).
package com.calldorado.data;

import java.util.ArrayList;
import java.util.List;

public class Item {

    private final String name;
    private final String address;
    private final boolean business;
    private final boolean spam;
    private final List<Phone> phones = new ArrayList<>();

    public Item(String name, String address, boolean business, boolean spam, String... numbers) {
        this.name = name;
        this.address = address;
        this.business = business;
        this.spam = spam;
        for (String number : numbers) {
            phones.add(new Phone(number));
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isBusiness() {
        return business;
    }

    public boolean isSpam() {
        return spam;
    }

    public List<Phone> getPhones() {
        return phones;
    }
}
