// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.uimanager;

import android.view.View;

/** Base of the view managers: sets the props that every view has (here opacity only). */
public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode> {
  public void setOpacity(T view, float opacity) {
    view.setAlpha(opacity);
  }
}
