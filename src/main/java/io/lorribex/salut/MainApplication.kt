package io.lorribex.salut

import ai.lorribex.rnpushnotification.RNPushNotificationPackage
import android.app.Application
import com.bribelix.BackgroundTaskManagerPackage
import com.facebook.react.BaseReactPackage
import io.lorribex.salut.reactnative.SalutReactPackage

/** The app: the React Native packages that its host loads. */
class MainApplication : Application() {
  val packages: List<BaseReactPackage> = listOf(
    RNPushNotificationPackage(),
    SalutReactPackage(),
    BackgroundTaskManagerPackage(),
  )
}
