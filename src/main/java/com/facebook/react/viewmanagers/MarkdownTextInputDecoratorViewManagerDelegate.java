/*
 * Routes React prop updates for a markdown text input decorator view to typed setters on its view
 * manager. Values are converted first, and any prop name not listed here goes to the base
 * delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class MarkdownTextInputDecoratorViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & MarkdownTextInputDecoratorViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public MarkdownTextInputDecoratorViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "markdownStyle":
        mViewManager.setMarkdownStyle(view, (ReadableMap) value);
        break;
      case "parserId":
        // Numeric props arrive as Double, so 3.0 becomes 3 through intValue, and a null parserId
        // becomes 0.
        mViewManager.setParserId(view, value == null ? 0 : ((Double) value).intValue());
        break;
      default:
        super.setProperty(view, propName, value);
        break;
    }
  }
}
