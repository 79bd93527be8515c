/*
 * Copies at most a given number of bytes between streams in 1024-byte chunks, stopping early at
 * end of input.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Streams {
  public static boolean copyStream(InputStream in, OutputStream out, long size) {
    byte[] buffer = new byte[1024];
    long remain;
    int readLen;

    remain = size;
    try {
      while (remain > 0) {
        // For size 2500 the reads ask for 1024, 1024, then 452 bytes. A size of zero or less
        // copies nothing and still returns true.
        readLen = (int) (remain > buffer.length ? buffer.length : remain);
        readLen = in.read(buffer, 0, readLen);
        if (readLen == -1)
          break;
        out.write(buffer, 0, readLen);
        remain -= readLen;
      }
    } catch (IOException err) {
      // An I/O error is reported only as false, and readBytes then returns null.
      return false;
    }
    return true;
  }

  public static byte[] readBytes(InputStream in, long size) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    boolean succeed = copyStream(in, out, size);
    if (!succeed)
      return null;
    return out.toByteArray();
  }
}
