// Stand-in for the caller-ID SDK's missing com.calldorado.android.contact.Contact: a contact of the
// phone's address book.
package com.calldorado.android.contact;

public class Contact {

    private final long id;
    private final String name;

    public Contact(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
