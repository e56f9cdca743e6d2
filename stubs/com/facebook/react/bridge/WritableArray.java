// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushString(String value);
}
