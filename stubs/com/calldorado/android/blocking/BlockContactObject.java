// Stand-in for the caller-ID SDK's missing com.calldorado.android.blocking.BlockContactObject: a
// contact offered for blocking, with its number, prefix (dialling code, may be empty) and whether
// it is blocked.
package com.calldorado.android.blocking;

public class BlockContactObject {

    private final String name;
    private final String number;
    private final String prefix;
    private boolean blocked;

    public BlockContactObject(String name, String number, String prefix, boolean blocked) {
        this.name = name;
        this.number = number;
        this.prefix = prefix;
        this.blocked = blocked;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
