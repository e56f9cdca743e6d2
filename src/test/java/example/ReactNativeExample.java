/*
 * Builds a ReactApplicationContext from the Robolectric MainApplication, creates every module that
 * the app's packages list, and calls modules by reflection as JS would. loadModules wires each
 * module's event callback to the shared events list. call finds a method by name and, when that
 * method's last parameter is a Promise, supplies one and unwraps what it settled with. run uses
 * both against the storage, context, push and background task modules. Because events is static,
 * its entries last across calls to loadModules within one JVM.
 */
package example;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import io.lorribex.salut.MainApplication;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The React Native host's part on the Robolectric app: builds the React context from the app's
 * registered packages, gets each module by name and calls it as JS would. Run as the README says:
 * mvn -q test -Dtest=ReactNativeExample -Dstore=settings -Dkey=theme -Dvalue=dark -Dpush='{"title":"Hi"}'
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeExample {
  /** Each event that a module emits to JS, as (event name, value) pairs. */
  public static final List<List<Object>> events = new ArrayList<>();

  /**
   * Modules are keyed by getName, not by the info name used to create them; a later module with
   * the same name replaces the earlier entry, while the LinkedHashMap keeps the earlier entry's
   * position.
   */
  public static Map<String, NativeModule> loadModules() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    ReactApplicationContext context = new ReactApplicationContext(app);
    // One emitter shared by all modules; each emit appends its arguments as a list, for example an
    // event name followed by its value.
    Callback emitter = args -> events.add(Arrays.asList(args));
    Map<String, NativeModule> modules = new LinkedHashMap<>();
    for (BaseReactPackage reactPackage : app.getPackages()) {
      for (ReactModuleInfo info : reactPackage.getReactModuleInfoProvider().getReactModuleInfos().values()) {
        NativeModule module = reactPackage.getModule(info.name(), context);
        ((BaseJavaModule) module).setEventEmitterCallback(emitter);
        modules.put(module.getName(), module);
      }
    }
    return modules;
  }

  /** Calls the module's method by name; a trailing promise is added and what it settled with returned. */
  public static Object call(NativeModule module, String method, Object... args) throws Exception {
    // Takes the first public method with that name in getMethods order, which Java leaves
    // unspecified, so overloads are not told apart by argument count.
    for (Method m : module.getClass().getMethods()) {
      if (!m.getName().equals(method)) continue;
      Class<?>[] types = m.getParameterTypes();
      // With a Promise last, args must cover every other parameter: for putValue, the three
      // arguments store, key and value become four.
      if (types.length > 0 && types[types.length - 1] == Promise.class) {
        PromiseImpl promise = new PromiseImpl();
        Object[] withPromise = Arrays.copyOf(args, args.length + 1);
        withPromise[args.length] = promise;
        m.invoke(module, withPromise);
        // A rejected promise is thrown as a checked Exception carrying its error.
        if (promise.getError() != null) throw new Exception(promise.getError());
        return promise.getValue();
      }
      // Without a trailing Promise, the method's own return value is returned, which is null for a
      // void method.
      return m.invoke(module, args);
    }
    throw new NoSuchMethodException(method);
  }

  @Test
  public void run() throws Exception {
    String store = System.getProperty("store", "settings");
    String key = System.getProperty("key", "theme");
    String value = System.getProperty("value", "dark");
    String push = System.getProperty("push", "{\"title\":\"Hello\"}");
    Map<String, NativeModule> modules = loadModules();
    System.out.println("modules: " + modules.keySet());

    NativeModule storage = modules.get("RNPerformanceStorage");
    System.out.println("putValue -> " + call(storage, "putValue", store, key, value));
    System.out.println("getValue -> " + call(storage, "getValue", store, key, "none"));
    // The key with ? appended was not put above, so this shows what getValue returns for a missing
    // key with the default none.
    System.out.println("getValue(absent) -> " + call(storage, "getValue", store, key + "?", "none"));
    System.out.println("exists -> " + call(storage, "exists", store, key));
    System.out.println("getKeys -> " + call(storage, "getKeys", store));
    System.out.println("getAll -> " + call(storage, "getAll", store));
    // A store name with -other appended shows whether getAll is limited to a single store.
    System.out.println("getAll(other store) -> " + call(storage, "getAll", store + "-other"));
    System.out.println("removeValue -> " + call(storage, "removeValue", store, key));
    System.out.println("exists after remove -> " + call(storage, "exists", store, key));

    // getConstants is called by reflection because the NativeModule interface does not declare it.
    System.out.println("RNContextProvider constants -> " + modules.get("RNContextProvider").getClass()
        .getMethod("getConstants").invoke(modules.get("RNContextProvider")));

    // Called directly on the companion rather than through a module; events then shows whatever
    // was emitted since the modules were loaded.
    ai.lorribex.rnpushnotification.RNPushNotificationModule.Companion.dispatchPushData(push);
    System.out.println("RNPushNotification events -> " + events);

    NativeModule tasks = modules.get("BackgroundTaskManager");
    // endBackgroundTask takes no task name, and the pair only shows that both calls return without
    // throwing.
    call(tasks, "beginBackgroundTask", "upload");
    call(tasks, "endBackgroundTask");
    System.out.println("BackgroundTaskManager -> begin and end taken");
  }
}
