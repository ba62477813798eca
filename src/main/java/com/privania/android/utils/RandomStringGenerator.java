/*
 * Produces random strings of one fixed length from the digits and lowercase letters. The static
 * block fills the 36-entry alphabet with 0-9 and then a-z.
 */
package com.privania.android.utils;

import java.util.Random;

public class RandomStringGenerator {
  private static final char[] ALPHABET = new char[36];
  static {
    for (int i = 0; i < 10; i++) {
      ALPHABET[i] = (char) ('0' + i);
    }
    for (int i = 10; i < 36; i++) {
      ALPHABET[i] = (char) ('a' + i - 10);
    }
  }

  private final Random random = new Random();

  /**
   * Refilled in place by every nextString call and then copied into a new String, so returned
   * strings never change afterwards.
   */
  private final char[] buffer;

  public RandomStringGenerator(int length) {
    if (length < 1) {
      throw new IllegalArgumentException("length < 1: " + length);
    }
    buffer = new char[length];
  }

  public String nextString() {
    for (int idx = 0; idx < buffer.length; ++idx) {
      buffer[idx] = ALPHABET[random.nextInt(ALPHABET.length)];
    }
    return new String(buffer);
  }
}
