/*
 * Adapts AppModule.basketManager() to Dagger's Factory. get() calls the module method afresh each
 * time and turns a null result into a NullPointerException, so the single shared BasketManager
 * comes only from DaggerAppComponent caching it.
 */
package ru.torlerel.app.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.torlerel.app.controllers.basket.BasketManager;

public final class AppModule_BasketManagerFactory implements Factory<BasketManager> {
  private final AppModule module;

  public AppModule_BasketManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BasketManager get() {
    return Preconditions.checkNotNull(module.basketManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BasketManager> create(AppModule module) {
    return new AppModule_BasketManagerFactory(module);
  }

  /**
   * Calls the module directly, with no null check.
   */
  public static BasketManager proxyBasketManager(AppModule instance) {
    return instance.basketManager();
  }
}
