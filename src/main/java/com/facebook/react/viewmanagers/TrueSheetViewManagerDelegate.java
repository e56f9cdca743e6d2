/*
 * Turns each incoming sheet prop from React into a call on the matching typed setter of the view
 * manager, substituting a fixed default for most props when the value is null. Booleans and
 * strings are cast directly. Numbers arrive as Double and are narrowed to int for the index props.
 * Colors go through ColorPropConverter with the view's context. Names not matched here fall
 * through to the base delegate, which handles the common view props.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class TrueSheetViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & TrueSheetViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public TrueSheetViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "dismissible":
        // Null means the prop was unset. It maps to a per-prop default: true here, false for
        // edgeToEdgeFullScreen and scrollable.
        mViewManager.setDismissible(view, value != null ? (boolean) value : true);
        break;
      case "dimmed":
        mViewManager.setDimmed(view, value != null ? (boolean) value : true);
        break;
      case "edgeToEdgeFullScreen":
        mViewManager.setEdgeToEdgeFullScreen(view, value != null ? (boolean) value : false);
        break;
      case "maxHeight":
        mViewManager.setMaxHeight(view, value == null ? 0 : (double) value);
        break;
      case "blurTint":
        mViewManager.setBlurTint(view, value == null ? "" : (String) value);
        break;
      case "initialDetentAnimated":
        mViewManager.setInitialDetentAnimated(view, value != null ? (boolean) value : true);
        break;
      case "draggable":
        mViewManager.setDraggable(view, value != null ? (boolean) value : true);
        break;
      case "scrollable":
        mViewManager.setScrollable(view, value != null ? (boolean) value : false);
        break;
      case "keyboardMode":
        // keyboardMode, blurOptions, detents, grabberOptions and insetAdjustment get no default,
        // so null is passed straight to the setter.
        mViewManager.setKeyboardMode(view, (String) value);
        break;
      case "grabber":
        mViewManager.setGrabber(view, value != null ? (boolean) value : true);
        break;
      case "cornerRadius":
        // An absent cornerRadius becomes -1, which differs from an explicit radius of 0.
        mViewManager.setCornerRadius(view, value == null ? -1 : (double) value);
        break;
      case "blurOptions":
        mViewManager.setBlurOptions(view, (ReadableMap) value);
        break;
      case "dimmedDetentIndex":
        // Indices come as Double, so 2.0 becomes 2, and a null dimmedDetentIndex becomes 0.
        mViewManager.setDimmedDetentIndex(view, value != null ? ((Double) value).intValue() : 0);
        break;
      case "pageSizing":
        mViewManager.setPageSizing(view, value != null ? (boolean) value : true);
        break;
      case "backgroundColor":
        // The raw value becomes a boxed Integer color, and resolving it needs the view's context.
        mViewManager.setBackgroundColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "detents":
        mViewManager.setDetents(view, (ReadableArray) value);
        break;
      case "grabberOptions":
        mViewManager.setGrabberOptions(view, (ReadableMap) value);
        break;
      case "initialDetentIndex":
        // Unlike dimmedDetentIndex, a null initialDetentIndex becomes -1 rather than 0.
        mViewManager.setInitialDetentIndex(view, value != null ? ((Double) value).intValue() : -1);
        break;
      case "insetAdjustment":
        mViewManager.setInsetAdjustment(view, (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
        break;
    }
  }
}
