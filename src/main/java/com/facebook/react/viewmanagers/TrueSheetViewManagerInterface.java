/*
 * Declares one typed setter per sheet prop that TrueSheetViewManagerDelegate dispatches. A view
 * manager implementing it receives values already cast, defaulted or converted, instead of raw
 * objects.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface TrueSheetViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setDismissible(T view, boolean value);
  void setDimmed(T view, boolean value);
  void setEdgeToEdgeFullScreen(T view, boolean value);
  void setMaxHeight(T view, double value);
  void setBlurTint(T view, String value);
  void setInitialDetentAnimated(T view, boolean value);
  void setDraggable(T view, boolean value);
  void setScrollable(T view, boolean value);
  void setKeyboardMode(T view, String value);
  void setGrabber(T view, boolean value);
  void setCornerRadius(T view, double value);
  void setBlurOptions(T view, ReadableMap value);
  /**
   * Index setters take int because the delegate narrows the incoming Double before calling.
   */
  void setDimmedDetentIndex(T view, int value);
  void setPageSizing(T view, boolean value);
  /**
   * This takes a boxed Integer rather than int, so the parameter can hold null, which the
   * primitive-typed setters cannot.
   */
  void setBackgroundColor(T view, Integer value);
  void setDetents(T view, ReadableArray value);
  void setGrabberOptions(T view, ReadableMap value);
  void setInitialDetentIndex(T view, int value);
  void setInsetAdjustment(T view, String value);
}
