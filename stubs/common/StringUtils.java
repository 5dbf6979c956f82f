// Stand-in for the caller-ID SDK's missing common.StringUtils (also called as c.MUU.Daz):
// isCia tells whether a package name belongs to the SDK maker's own apps (a package under
// com.calldorado), which style some icons differently.
package common;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isCia(String packageName) {
        return packageName != null && packageName.startsWith("com.calldorado");
    }
}
