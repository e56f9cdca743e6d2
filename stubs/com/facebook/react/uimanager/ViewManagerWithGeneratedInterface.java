// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.uimanager;

/** Marks the generated per-component view manager interfaces. */
public interface ViewManagerWithGeneratedInterface {
}
