package io.channel.plugin.android.base.presenter;

import Kf.j_2;

import com.dordavel.channel.plugin.android.util.Logger;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class PresenterCoroutineExceptionHandler extends Kf.a_2 implements CoroutineExceptionHandler {
    public PresenterCoroutineExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public void handleException(j_2 context, Throwable exception) {
        Logger.e(exception.getMessage());
        Logger.i(Ff.a_2.b(exception));
    }
}
