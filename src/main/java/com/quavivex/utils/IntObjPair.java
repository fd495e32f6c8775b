/*
 * Mutable holder pairing an int with a value of any type.
 */
package com.quavivex.utils;

public class IntObjPair<T> {
  public int num;
  public T str;

  public IntObjPair(int num, T str) {
    this.num = num;
    this.str = str;
  }
}
