package com.dordavel.channel.plugin.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.repo.BootRepo;
import com.dordavel.channel.plugin.android.network.HttpStatus;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity;
import io.channel.plugin.android.global.ChannelFrontJWT;
import io.channel.plugin.android.presentation.feature.popup.PopupHost;
import io.channel.plugin.android.socket.SocketManager;
import io.channel.plugin.android.store.SettingsStore;

/**
 * The messenger's entry point. It keeps the application context that the network headers and the
 * clipboard read, boots a member against the service and shows the messenger.
 */
public final class ChannelIO {
    private static Context appContext;

    private ChannelIO() {}

    public static void initialize(Application application) {
        appContext = application.getApplicationContext();
        // The settings tab's translation and sound options, as the user left them.
        SettingsStore.get().getShowTranslation().set(PrefSupervisor.INSTANCE.getTranslateOption(appContext));
        SettingsStore.get().getRaiseSoundVibrate().set(PrefSupervisor.INSTANCE.getPopupAlarm(appContext));
        application.registerActivityLifecycleCallbacks(new PopupHost());
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Told when booting ends: error is null once the member is booted. */
    public interface BootCallback {
        void onComplete(RetrofitException error);
    }

    /**
     * Boots the member (null: anonymous) with the plugin key: the stores get the channel, user,
     * plugin and language, the session JWT is set, and the socket connects.
     */
    public static void boot(String pluginKey, String memberId, BootCallback callback) {
        Api.boot(pluginKey, memberId).run(new RestSubscriber<BootRepo>() {
            @Override
            public void onError(RetrofitException error) {
                // The service answers that this version is no longer supported: the update screen shows.
                if (error.getHttpStatus() == HttpStatus.UPGRADE_REQUIRED) {
                    appContext.startActivity(new Intent(appContext, UnsupportedVersionActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                callback.onComplete(error);
            }

            @Override
            public void onSuccess(BootRepo result) {
                ChannelFrontJWT.setJwt(result.getSessionJwt());
                SocketManager.get().connect();
                callback.onComplete(null);
            }
        });
    }

    /** Opens the messenger's lounge from the activity, which it names as the page. */
    public static void showMessenger(Activity activity) {
        activity.startActivity(createLoungeIntent(activity));
    }

    /**
     * Opens the chat chatId (null: a new chat) through the lounge, with chatPresetMessage (null:
     * none) in its input.
     */
    public static void openChat(Activity activity, String chatId, String chatPresetMessage) {
        activity.startActivity(createLoungeIntent(activity)
                .putExtra("handleOpenChat", true)
                .putExtra("chatId", chatId)
                .putExtra("chatPresetMessage", chatPresetMessage));
    }

    /** Opens a new chat through the lounge that starts the workflow workflowId. */
    public static void openWorkflow(Activity activity, String workflowId) {
        activity.startActivity(createLoungeIntent(activity)
                .putExtra("handleOpenChat", true)
                .putExtra("workflowId", workflowId)
                .putExtra("EXTRA_ENTERED_FROM_OPEN_WORKFLOW", true));
    }

    /** The intent that opens the messenger's lounge from the activity, which it names as the page. */
    public static Intent createLoungeIntent(Activity activity) {
        return new Intent()
                .setClassName(activity, "io.channel.plugin.android.feature.lounge.LoungeActivity")
                .putExtra("page", activity.getClass().getSimpleName());
    }
}
