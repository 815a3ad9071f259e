package ru.torlerel.app.dagger;

import android.app.Application;

import dagger.Provides;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.controllers.basket.BasketManager;
import ru.torlerel.app.utils.Reports;

/**
 * Главный класс-модуль, содержащий все "синглтоны" приложения
 */
@dagger.Module
public class AppModule {

    /**
     * The application context is passed to the managers that need it. It lives as long as the
     * component.
     */
    Application mContext;

    /**
     * This module must be handed to the component builder, or build() fails.
     */
    public AppModule(Application context) {
        this.mContext = context;
    }

    /**
     * Отдаёт в качестве синглтона {@link TorlerelAccountManager}
     */
    @Singleton
    @Provides
    @NotNull
    TorlerelAccountManager torlerelAccountManager() {
        // Created at most once per component, on first request.
        return new TorlerelAccountManager(mContext);
    }

    /**
     * Отдаёт в качестве синглтона {@link BasketManager}
     */
    @Singleton
    @Provides
    @NotNull
    BasketManager basketManager() {
        return new BasketManager();
    }

    /**
     * Отдаёт в качестве синглтона {@link Reports}
     */
    @Singleton
    @Provides
    @NotNull
    Reports reports() {
        return new Reports(mContext);
    }

}
