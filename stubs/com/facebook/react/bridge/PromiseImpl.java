// Stand-in for React Native (react-android), whose bridge needs native libraries that do not load on a JVM:
// only the surface that this app's modules call, in plain Java.
package com.facebook.react.bridge;

/** A promise that keeps what it was resolved or rejected with; the first answer wins. */
public class PromiseImpl implements Promise {
  private boolean settled;
  private Object value;
  private Throwable error;

  @Override
  public void resolve(Object value) {
    if (settled) return;
    settled = true;
    this.value = value;
  }

  @Override
  public void reject(Throwable throwable) {
    if (settled) return;
    settled = true;
    error = throwable;
  }

  public boolean isSettled() {
    return settled;
  }

  public Object getValue() {
    return value;
  }

  public Throwable getError() {
    return error;
  }
}
