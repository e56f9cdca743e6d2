// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map kept in plain Java, in place of the native one. */
public class JavaOnlyMap implements WritableMap {
  private final HashMap<String, Object> backing = new HashMap<>();

  @Override
  public boolean hasKey(String name) {
    return backing.containsKey(name);
  }

  @Override
  public String getString(String name) {
    return (String) backing.get(name);
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    return new HashMap<>(backing);
  }

  @Override
  public void putString(String key, String value) {
    backing.put(key, value);
  }

  @Override
  public String toString() {
    return backing.toString();
  }
}
