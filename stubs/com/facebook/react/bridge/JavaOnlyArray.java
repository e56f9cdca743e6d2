// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** An array kept in plain Java, in place of the native one. */
public class JavaOnlyArray implements WritableArray {
  private final ArrayList<Object> backing = new ArrayList<>();

  @Override
  public int size() {
    return backing.size();
  }

  @Override
  public String getString(int index) {
    return (String) backing.get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    return new ArrayList<>(backing);
  }

  @Override
  public void pushString(String value) {
    backing.add(value);
  }

  @Override
  public String toString() {
    return backing.toString();
  }
}
