/*
 * Limits how many bytes can be read or skipped after a mark to the readlimit given to mark, and
 * reports end of stream once that budget is spent. mark sets the budget. Each read or skip first
 * clamps its request to the budget, then subtracts what was actually consumed. reset sets the
 * budget back to unlimited.
 */
package com.a.a.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
  // Integer.MIN_VALUE means no mark is set, so reads are not limited.
  private int limit = Integer.MIN_VALUE;

  public LimitedInputStream(InputStream in) {
    super(in);
  }

  public void mark(int readlimit) {
    super.mark(readlimit);
    this.limit = readlimit;
  }

  public int read() throws IOException {
    int result;
    if (this.clampToLimit(1L) == -1L) {
      result = -1;
    } else {
      result = super.read();
      this.consumeLimit(1L);
    }

    return result;
  }

  public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
    // Example: with 10 bytes left, a request for 64 asks the wrapped stream for 10; with 0 left,
    // -1 comes back without touching the wrapped stream.
    int requestedCount = (int) this.clampToLimit((long) byteCount);
    int result;
    if (requestedCount == -1) {
      result = -1;
    } else {
      result = super.read(buffer, byteOffset, requestedCount);
      this.consumeLimit(result);
    }

    return result;
  }

  public void reset() throws IOException {
    super.reset();
    this.limit = Integer.MIN_VALUE;
  }

  public long skip(long byteCount) throws IOException {
    byteCount = this.clampToLimit(byteCount);
    long result;
    if (byteCount == -1L) {
      result = -1L;
    } else {
      result = super.skip(byteCount);
      this.consumeLimit(result);
    }

    return result;
  }

  public int available() throws IOException {
    return this.limit == Integer.MIN_VALUE ? super.available() : Math.min(this.limit, super.available());
  }

  private long clampToLimit(long byteCount) {
    long result;
    if (this.limit == 0) {
      result = -1L;
    } else if (this.limit != Integer.MIN_VALUE && byteCount > (long) this.limit) {
      result = (long) this.limit;
    } else {
      result = byteCount;
    }

    return result;
  }

  private void consumeLimit(long byteCount) {
    // A -1 end-of-stream result is excluded so it can't add a byte back to the budget.
    if (this.limit != Integer.MIN_VALUE && byteCount != -1L) {
      this.limit = (int) ((long) this.limit - byteCount);
    }

  }
}
