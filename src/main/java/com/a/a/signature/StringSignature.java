/*
 * Wraps a non-null string as a Key whose equality, hash and digest input all come from that string
 * alone, so two signatures built from equal text are interchangeable.
 */
package com.a.a.signature;

import com.image.loader.key.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Objects;

public class StringSignature implements Key {
  private final String signature;

  public StringSignature(String signature) {
    this.signature = (String) Objects.requireNonNull(signature, "Signature cannot be null!");
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact-class check means a subclass instance never equals a plain StringSignature.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return this.signature.equals(((StringSignature) o).signature);
  }

  public int hashCode() {
    return this.signature.hashCode();
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException {
    // Encoding explicitly as UTF-8 keeps the digest bytes independent of the platform default
    // charset.
    messageDigest.update(this.signature.getBytes("UTF-8"));
  }

  public String toString() {
    return "StringSignature{signature='" + this.signature + '\'' + '}';
  }
}
