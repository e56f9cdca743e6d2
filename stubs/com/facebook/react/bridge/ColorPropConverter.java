// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.bridge;

import android.content.Context;

/** Turns a color prop into an ARGB int: JS sends processed colors as numbers. */
public class ColorPropConverter {
  public static Integer getColor(Object value, Context context) {
    if (value == null) {
      return null;
    }
    if (value instanceof Double) {
      return ((Double) value).intValue();
    }
    throw new IllegalArgumentException("ColorValue: the value must be a number or Object.");
  }
}
