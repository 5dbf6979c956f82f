// Stand-in for the caller-ID SDK's missing com.calldorado.android.blocking.BlockObject: one blocked
// number: its prefix (dialling code), national number, type (2 = number, 5 = contact) and name.
package com.calldorado.android.blocking;

public class BlockObject {

    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_CONTACT = 5;

    private final String prefix;
    private final String number;
    private final int type;
    private final String name;

    public BlockObject(String prefix, String number, int type, String name) {
        this.prefix = prefix;
        this.number = number;
        this.type = type;
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
