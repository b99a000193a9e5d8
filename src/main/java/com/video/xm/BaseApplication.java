/*
 * Process-wide startup. onCreate fills AppConfig's static flags, channel id and providers, stores
 * the application in AppContextHolder, adds an ActivityTracker to the logger's listeners and sets
 * up AppBootstrap. It finishes by initialising utilcode and ChengZi. Everything set here lives in
 * static holders that other code reads later, so the order of these steps matters more than any
 * return value.
 */
package com.video.xm;

import android.app.Application;

import app.device.DeviceInfoProvider;

import com.chengzi.api.ChengZi;

import app.config.AppConfig;
import app.ui.ActivityCallbacks;
import ui.ActivityTracker;

import java.util.ArrayList;

import holder.AppContextHolder;

import app.log.AppLogger;

import app.download.OpConfigLoader;

import scope.AppScope;

import service.ServiceHolder;

import widget.AppServiceHolder;

import bootstrap.AppBootstrap;
import bootstrap.PermissionHelper;
import bootstrap.ServiceLocator;

import com.blankj.utilcode.util.Utils;

public final class BaseApplication extends Application {
    public static final int INITIAL_PAGE = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityCallbacks(0));
        AppConfig.shieldEnabled = true;
        AppConfig.cid = "95";
        AppConfig.opInfoProvider = new DeviceInfoProvider(6);
        AppConfig.tokenProvider = new DeviceInfoProvider(7);
        AppConfig.registerProvider = new DeviceInfoProvider(8);
        AppContextHolder.application = this;
        ((ArrayList) AppLogger.instance.listeners).add(new ActivityTracker());
        ServiceHolder holder = AppBootstrap.holder;
        // Bootstrap setup runs only when one of its three pieces is missing. An existing holder is
        // kept inside this branch; a new ServiceHolder is made only when none was there.
        if (AppBootstrap.application == null || AppBootstrap.locator == null || holder == null) {
            AppBootstrap.application = this;
            PermissionHelper helper = PermissionHelper.getInstance();
            registerActivityLifecycleCallbacks(helper);
            ServiceLocator locator = new ServiceLocator();
            AppBootstrap.locator = locator;
            locator.application = AppBootstrap.application;
            if (holder == null) {
                holder = new ServiceHolder();
            }
            AppBootstrap.holder = holder;
        }
        // Whatever the branch above left in AppBootstrap.holder, it is set to an AppServiceHolder
        // here.
        AppBootstrap.holder = new AppServiceHolder();
        AppScope scope = OpConfigLoader.scope;
        // utilcode's helpers (permissions, its toasts) work on this application
        Utils.init(this);
        // Runs last, after AppContextHolder.application was assigned near the top of onCreate.
        ChengZi.preInit(AppContextHolder.getContext());
    }
}
