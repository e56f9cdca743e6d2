/*
 * An implementing view manager receives each view's markdownStyle as a ReadableMap and its
 * parserId as an int through these two setters.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * One setter per prop, called from MarkdownTextInputDecoratorViewManagerDelegate.
 */
public interface MarkdownTextInputDecoratorViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setMarkdownStyle(T view, ReadableMap value);
  void setParserId(T view, int value);
}
