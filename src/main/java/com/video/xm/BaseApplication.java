package com.video.xm;

import android.app.Application;

import device.DeviceInfoProvider;

import com.chengzi.api.ChengZi;

import config.AppConfig;
import app.ui.ActivityCallbacks;
import ui.ActivityTracker;

import java.util.ArrayList;

import holder.AppContextHolder;

import logging.AppLogger;

import app.download.OpConfigLoader;

import scope.AppScope;

import service.ServiceHolder;

import widget.AppServiceHolder;

import bootstrap.AppBootstrap;
import bootstrap.PermissionHelper;
import bootstrap.ServiceLocator;

public final class BaseApplication extends Application {
    public static final int INITIAL_PAGE = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityCallbacks(0));
        AppConfig.enabled = true;
        AppConfig.channelId = "95";
        AppConfig.infoProvider = new DeviceInfoProvider(6);
        AppConfig.headersProvider = new DeviceInfoProvider(7);
        AppConfig.paramsProvider = new DeviceInfoProvider(8);
        AppContextHolder.application = this;
        ((ArrayList) AppLogger.instance.listeners).add(new ActivityTracker());
        ServiceHolder holder = AppBootstrap.holder;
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
        AppBootstrap.holder = new AppServiceHolder();
        AppScope scope = OpConfigLoader.scope;
        ChengZi.preInit(AppContextHolder.getContext());
    }
}
