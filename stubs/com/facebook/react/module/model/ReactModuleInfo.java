// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.module.model;

/** What a package says of one of its modules. */
public class ReactModuleInfo {
  private final String name;
  private final String className;
  private final boolean isTurboModule;

  public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
      boolean needsEagerInit, boolean isCxxModule, boolean isTurboModule) {
    this.name = name;
    this.className = className;
    this.isTurboModule = isTurboModule;
  }

  public String name() {
    return name;
  }

  public String className() {
    return className;
  }

  public boolean isTurboModule() {
    return isTurboModule;
  }
}
