// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.common.assets;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the typeface of a font family: assets/fonts/<family><style suffix>.ttf or .otf when the app ships
 * one, else the system family. Each family and style is looked up once.
 */
public class ReactFontManager {
  private static final String[] SUFFIXES = {"", "_bold", "_italic", "_bold_italic"};
  private static final String[] EXTENSIONS = {".ttf", ".otf"};
  private static ReactFontManager instance;

  private final Map<String, Typeface> cache = new HashMap<>();

  public static synchronized ReactFontManager getInstance() {
    if (instance == null) {
      instance = new ReactFontManager();
    }
    return instance;
  }

  public synchronized Typeface getTypeface(String fontFamilyName, int style, AssetManager assetManager) {
    int typefaceStyle = style & Typeface.BOLD_ITALIC;
    String key = fontFamilyName + "/" + typefaceStyle;
    Typeface typeface = cache.get(key);
    if (typeface == null) {
      typeface = fromAssets(fontFamilyName, typefaceStyle, assetManager);
      if (typeface == null) {
        typeface = Typeface.create(fontFamilyName, typefaceStyle);
      }
      cache.put(key, typeface);
    }
    return typeface;
  }

  private static Typeface fromAssets(String family, int style, AssetManager assetManager) {
    for (String extension : EXTENSIONS) {
      try {
        return Typeface.createFromAsset(assetManager, "fonts/" + family + SUFFIXES[style] + extension);
      } catch (RuntimeException notThere) {
        // try the next extension
      }
    }
    return null;
  }
}
