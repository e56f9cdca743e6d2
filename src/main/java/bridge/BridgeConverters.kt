/*
 * Copies string entries from Kotlin maps and collections into React Native writable maps and
 * arrays, adding to what those already hold.
 */
package bridge

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

object BridgeConverters {
  fun fillMap(map: WritableMap, entries: Map<String, String>) {
    entries.forEach { (key, value) -> map.putString(key, value) }
  }

  fun fillArray(array: WritableArray, values: Collection<String>) {
    values.forEach { array.pushString(it) }
  }
}
