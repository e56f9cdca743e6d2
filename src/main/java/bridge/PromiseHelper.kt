package bridge

import com.facebook.react.bridge.Promise

object PromiseHelper {
  /** Runs block with a resolver for promise; a throw rejects the promise instead. */
  fun handle(promise: Promise, block: (resolve: (Any?) -> Unit) -> Unit) {
    try {
      block { value -> promise.resolve(value) }
    } catch (error: Throwable) {
      promise.reject(error)
    }
  }
}
