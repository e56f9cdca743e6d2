// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.uimanager;

/** The shadow node that lays a view out; here only a type for the view managers' bounds. */
public class LayoutShadowNode {
}
