/*
 * Publishes the running Application in AppContext.application as soon as its base context is
 * attached, ahead of onCreate.
 */
package com.mivario.clash;

import android.app.Application;
import android.content.Context;

import unnamed.AppContext;
import unnamed.ApplicationScope;

public final class FlClashApplication extends Application {
    public ApplicationScope applicationScope;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.application = this;
    }
}
