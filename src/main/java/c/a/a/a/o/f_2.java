/*
 * Helpers for an entity whose content comes as an InputStream: one closes that stream when
 * entity.f() is true, and the other reads the whole stream into a byte array and closes it
 * afterward.
 */
package c.a.a.a.o;

import c.a.a.a.k_2;

import java.io.IOException;
import java.io.InputStream;

public final class f_2 {
    public static void a(k_2 entity) throws IOException {
        if (entity == null) {
            return;
        }
        if (entity.f()) {
            InputStream content = entity.a();
            if (content != null) {
                content.close();
            }
        }
    }

    public static byte[] b(k_2 entity) throws IOException {
        a_2.a(entity, "Entity");
        InputStream content = entity.a();
        if (content == null) {
            return null;
        }
        try {
            // The check guards the int cast below; a negative length, e.g. -1, falls back to an
            // initial capacity of 4096.
            a_2.a(entity.b() <= 2147483647L, "HTTP entity too large to be buffered in memory");
            int contentLength = (int) entity.b();
            if (contentLength < 0) {
                contentLength = 4096;
            }
            c_2 byteArrayBuffer = new c_2(contentLength);
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until read returns -1; the finally block closes the stream on
            // both normal return and exception.
            while (true) {
                int read = content.read(buffer);
                if (read != -1) {
                    byteArrayBuffer.a(buffer, 0, read);
                } else {
                    return byteArrayBuffer.b();
                }
            }
        } finally {
            content.close();
        }
    }
}
