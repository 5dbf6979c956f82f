/*
 * Turns a comma-separated list of hexadecimal code points into a string, first cutting input that
 * contains a pipe down to one segment.
 */
package call.recorder.callrecorder.external;

import android.text.TextUtils;

/**
 * 将以逗号分隔的十六进制码点转换为字符串，例如：
 *       1F1E8,1F1F3
 * 含有 | 时优先取第二段，第二段为空则取第一段。
 */
public final class CodePointDecoder {
    private static String pickDisplayText(String raw) {
        // The -1 limit keeps a trailing empty segment, so "x|" still splits in two and falls back
        // to "x", while "x|41,42" decodes "41,42" to "AB".
        String[] segments = raw.split("\\|", -1);
        if (segments.length <= 1) {
            return raw;
        }
        return TextUtils.isEmpty(segments[1]) ? segments[0] : segments[1];
    }

    public static String decodeCodePoints(String raw) {
        String data = pickDisplayText(raw);
        StringBuilder sb = new StringBuilder();
        String[] codePoints = data.split(",");
        for (String cp : codePoints) {
            // A token that is not valid hex throws NumberFormatException, which propagates to the
            // caller.
            sb.appendCodePoint(Integer.parseInt(cp, 16));
        }
        return sb.toString();
    }
}
