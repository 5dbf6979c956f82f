// Stand-in for the caller-ID SDK's missing com.calldorado.android.ad.AdZoneType: the places where
// the SDK shows ads, by id and zone name.
package com.calldorado.android.ad;

public enum AdZoneType {
    AFTERCALL(2, "aftercall_native"),
    SEARCH(3, "search_native");

    private final int id;
    private final String zoneName;

    AdZoneType(int id, String zoneName) {
        this.id = id;
        this.zoneName = zoneName;
    }

    public int getId() {
        return id;
    }

    public String getZoneName() {
        return zoneName;
    }

    /** The type with this id, or null. */
    public static AdZoneType fromId(int id) {
        for (AdZoneType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    /** The zone name for this id, or null. */
    public static String getName(int id) {
        AdZoneType type = fromId(id);
        return type == null ? null : type.zoneName;
    }
}
