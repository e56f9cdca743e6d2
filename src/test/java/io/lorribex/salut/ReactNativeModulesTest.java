/*
 * Robolectric tests that load the app's React Native modules through ReactNativeExample, look each
 * one up by its name and call its methods with ReactNativeExample.call. They cover the performance
 * storage's per-store values, the constants that the context provider exports for phone and
 * tablet, push data dispatched to JS as events, and the background task manager's begin and end
 * calls. ReactNativeExample.events is shared static state, so it is cleared before the modules are
 * loaded for each test.
 */
package io.lorribex.salut;

import static example.ReactNativeExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.lorribex.rnpushnotification.RNPushNotificationModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import example.ReactNativeExample;
import io.lorribex.salut.reactnative.module.RNContextProviderModule;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The React Native modules, loaded through the app's registered packages as the host loads them. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeModulesTest {
  /**
   * Modules keyed by name, loaded again before each test.
   */
  private Map<String, NativeModule> modules;

  @Before
  public void loadModules() {
    // The static event list would otherwise carry one test's events into another test's
    // assertions.
    ReactNativeExample.events.clear();
    modules = ReactNativeExample.loadModules();
  }

  @Test
  public void performanceStorageKeepsValuesPerStoreName() throws Exception {
    NativeModule storage = modules.get("RNPerformanceStorage");
    // Store "a" with key "b:c" and store "a:b" with key "c" must stay apart, which they would not
    // if the store and key were joined with a colon.
    call(storage, "putValue", "a", "b:c", "first");
    call(storage, "putValue", "a:b", "c", "second");
    call(storage, "putValue", "a", "k", "old");
    // The later put replaces "old" with "new" under the same key.
    call(storage, "putValue", "a", "k", "new");

    assertEquals("first", call(storage, "getValue", "a", "b:c", "none"));
    assertEquals("second", call(storage, "getValue", "a:b", "c", "none"));
    // The third argument is the default returned for a missing key; a null default gives null.
    assertEquals("none", call(storage, "getValue", "a", "c", "none"));
    assertNull(call(storage, "getValue", "a", "c", null));
    assertEquals(true, call(storage, "exists", "a", "k"));
    assertEquals(false, call(storage, "exists", "other", "k"));
    // Store "a" lists only "b:c" and "k", not the "c" of store "a:b", so the size is 2.
    ReadableArray keys = (ReadableArray) call(storage, "getKeys", "a");
    assertEquals(2, keys.size());
    assertTrue(keys.toArrayList().containsAll(Arrays.asList("b:c", "k")));
    Map<String, Object> all = new HashMap<>();
    all.put("b:c", "first");
    all.put("k", "new");
    assertEquals(all, ((ReadableMap) call(storage, "getAll", "a")).toHashMap());
    // An unknown store gives an empty map, not null.
    assertEquals(Collections.emptyMap(), ((ReadableMap) call(storage, "getAll", "none")).toHashMap());

    assertNull(call(storage, "removeValue", "a", "k"));
    // Removing a key that is already gone still returns null and does not fail.
    assertNull(call(storage, "removeValue", "a", "k"));
    assertEquals(false, call(storage, "exists", "a", "k"));
    assertEquals(true, call(storage, "exists", "a", "b:c"));
  }

  @Test
  public void contextProviderExportsAppAndDeviceConstants() {
    Map<String, Object> constants = ((RNContextProviderModule) modules.get("RNContextProvider")).getConstants();
    assertEquals("io.lorribex.salut", constants.get("packageName"));
    assertEquals("1.0", constants.get("versionName"));
    // versionCode is exported as the string "1", not as a number.
    assertEquals("1", constants.get("versionCode"));
    assertEquals("mobile", constants.get("deviceType"));
    assertEquals(android.os.Build.MODEL, constants.get("deviceModel"));
    assertEquals(android.os.Build.MANUFACTURER, constants.get("deviceVendor"));
    assertEquals("Android", constants.get("osName"));
    assertEquals(android.os.Build.VERSION.RELEASE, constants.get("osVersion"));
    // Only the presence of the carrier key is checked, not its value.
    assertTrue(constants.containsKey("carrier"));
  }

  @Test
  @Config(qualifiers = "sw600dp")
  public void contextProviderReportsATablet() {
    assertEquals("tablet", ((RNContextProviderModule) modules.get("RNContextProvider")).getConstants().get("deviceType"));
  }

  @Test
  public void pushDataReachesJsOnlyWhenThereIsData() {
    RNPushNotificationModule.Companion.dispatchPushData("{\"title\":\"Hi\"}");
    // A null payload adds no event, so the list holds only the first dispatch.
    RNPushNotificationModule.Companion.dispatchPushData(null);
    assertEquals(Collections.singletonList(Arrays.asList("onPushNotificationDataReceived", "{\"title\":\"Hi\"}")),
        ReactNativeExample.events);
  }

  @Test
  public void backgroundTaskManagerTakesBeginAndEnd() throws Exception {
    NativeModule tasks = modules.get("BackgroundTaskManager");
    // There are no asserts; the test passes if neither call throws.
    call(tasks, "beginBackgroundTask", "upload");
    call(tasks, "endBackgroundTask");
  }
}
