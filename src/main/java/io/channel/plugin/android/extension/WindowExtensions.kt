@file:JvmName("WindowExtensions")

package io.channel.plugin.android.extension

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import io.channel.plugin.android.util.isShownInDarkTheme

fun ComponentActivity.enableChannelPluginEdgeToEdge() {
    val isDarkTheme = isShownInDarkTheme(this)
    enableEdgeToEdge(
        statusBarStyle = SystemBarStyle.auto(
            Color.TRANSPARENT, Color.TRANSPARENT
        ) { isDarkTheme },
        navigationBarStyle = SystemBarStyle.auto(
            Color.argb(0xe6, 0xff, 0xff, 0xff),
            Color.argb(0x80, 0x1b, 0x1b, 0x1b)
        ) { isDarkTheme }
    )
}

fun Window.setDarkSystemBarIcons() {
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            // Android 11 이상에서는 API(`WindowInsetsController`)를 사용합니다.
            decorView.windowInsetsController?.run {
                // 상태바 아이콘 색상을 어둡게 변경합니다.
                setSystemBarsAppearance(
                    0, // appearance 설정할 값입니다. (0: 해제)
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS // mask 비트마스크로, appearance 대상을 지정합니다.
                )
                // 하단 내비게이션바 아이콘 색상을 어둡게 변경합니다.
                setSystemBarsAppearance(
                    0, // appearance 설정할 값입니다. (0: 해제)
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS // mask 비트마스크로, appearance 대상을 지정합니다.
                )
            }
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
            // Android 8.0 이상에서는 Flags를 사용합니다.
            decorView.systemUiVisibility = decorView.systemUiVisibility and (
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            ).inv()
        }
        else -> {
            // Android 8.0 미만에서는 상태바 Flag만 사용합니다.
            decorView.systemUiVisibility = decorView.systemUiVisibility and
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}

fun Window.setLightSystemBarIcons() {
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            // Android 11 이상에서는 API(`WindowInsetsController`)를 사용합니다.
            decorView.windowInsetsController?.run {
                // 상태바 아이콘 색상을 밝게 변경합니다.
                setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, // appearance 설정할 값입니다. (변경할 수 있는 값*: APPEARANCE_LIGHT_STATUS_BARS)
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS // mask 비트마스크로, appearance 대상을 지정합니다.
                )

                // 하단 내비게이션바 아이콘 색상을 밝게 변경합니다.
                setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, // appearance 설정할 값입니다. (변경할 수 있는 값*: APPEARANCE_LIGHT_NAVIGATION_BARS)
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS // mask 비트마스크로, appearance 대상을 지정합니다.
                )
            }
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
            // Android 8.0 이상에서는 Flags를 사용합니다.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
        }
        else -> {
            // Android 8.0 미만에서는 상태바 Flag만 사용합니다.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
