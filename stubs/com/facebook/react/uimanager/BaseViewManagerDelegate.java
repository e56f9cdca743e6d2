// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.uimanager;

import android.view.View;

/** Sets the props that every view has on its view manager; the generated delegates fall back to it. */
public abstract class BaseViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode>> {
  protected final U mViewManager;

  public BaseViewManagerDelegate(U viewManager) {
    mViewManager = viewManager;
  }

  /** A prop that no view has is ignored, as React Native does. */
  public void setProperty(T view, String propName, Object value) {
    if ("opacity".equals(propName)) {
      mViewManager.setOpacity(view, value == null ? 1.0f : ((Double) value).floatValue());
    }
  }
}
