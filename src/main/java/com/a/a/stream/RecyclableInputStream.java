/*
 * obtain takes an instance from a shared pool, or builds one, and points it at a stream. Callers
 * read through it, then check getException to tell a real end of stream from a failure, and
 * finally call release to clear its state and return it to the pool. The pool is guarded by
 * synchronizing on the queue itself. Each instance's fields are unguarded and belong to one caller
 * between obtain and release.
 */
package com.a.a.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

// Pooled wrapper that records IOExceptions instead of throwing them from read and skip.
public class RecyclableInputStream extends InputStream {
  private static final Queue<RecyclableInputStream> pool = Queues.createQueue(0);
  private InputStream wrapped;
  private IOException exception;

  public static RecyclableInputStream obtain(InputStream wrapped) {
    Queue<RecyclableInputStream> queue = pool;
    RecyclableInputStream stream;
    synchronized (queue) {
      stream = queue.poll();
    }
    if (stream == null) {
      stream = new RecyclableInputStream();
    }

    stream.setInputStream(wrapped);
    return stream;
  }

  RecyclableInputStream() {
  }

  void setInputStream(InputStream wrapped) {
    this.wrapped = wrapped;
  }

  public int available() throws IOException {
    return this.wrapped.available();
  }

  public void close() throws IOException {
    this.wrapped.close();
  }

  public void mark(int readLimit) {
    this.wrapped.mark(readLimit);
  }

  public boolean markSupported() {
    return this.wrapped.markSupported();
  }

  public int read(byte[] buffer) throws IOException {
    int result;
    try {
      result = this.wrapped.read(buffer);
    } catch (IOException e) {
      // The failure is kept, and the caller sees -1 just as at end of stream; only getException
      // tells them apart.
      this.exception = e;
      result = -1;
    }

    return result;
  }

  public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
    int result;
    try {
      result = this.wrapped.read(buffer, byteOffset, byteCount);
    } catch (IOException e) {
      // Same as the single-array read: a failure shows up as -1 and is kept for getException.
      this.exception = e;
      result = -1;
    }

    return result;
  }

  public synchronized void reset() throws IOException {
    this.wrapped.reset();
  }

  public long skip(long byteCount) throws IOException {
    long result;
    try {
      result = this.wrapped.skip(byteCount);
    } catch (IOException e) {
      this.exception = e;
      // A failed skip reports 0 bytes skipped, not -1.
      result = 0L;
    }

    return result;
  }

  public int read() throws IOException {
    int result;
    try {
      result = this.wrapped.read();
    } catch (IOException e) {
      this.exception = e;
      result = -1;
    }

    return result;
  }

  public IOException getException() {
    return this.exception;
  }

  public void release() {
    // Clearing both fields before pooling keeps an old exception or stream from reaching the next
    // obtain.
    this.exception = null;
    this.wrapped = null;
    Queue<RecyclableInputStream> queue = pool;
    synchronized (queue) {
      queue.offer(this);
    }
  }
}
