/*
 * Reports I/O failure by return value instead of by exception. copyStream copies in 1024-byte
 * chunks until end of stream and returns false on IOException; readBytes buffers a whole stream in
 * memory and returns null on failure. Neither closes its streams.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static boolean copyStream(InputStream is, OutputStream os) {
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] readBytes(InputStream in) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (!copyStream(in, bos)) return null;
        return bos.toByteArray();
    }
}
