/*
 * Adapts AppModule.torlerelAccountManager() to Dagger's Factory. Each get() creates a new manager
 * from the module's Application and rejects null, so reuse depends on the DoubleCheck wrapper in
 * DaggerAppComponent.
 */
package ru.torlerel.app.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

public final class AppModule_TorlerelAccountManagerFactory implements Factory<TorlerelAccountManager> {
  private final AppModule module;

  public AppModule_TorlerelAccountManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TorlerelAccountManager get() {
    return Preconditions.checkNotNull(module.torlerelAccountManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TorlerelAccountManager> create(AppModule module) {
    return new AppModule_TorlerelAccountManagerFactory(module);
  }

  /**
   * Bypasses both the null check and any caching, so every call constructs a fresh
   * TorlerelAccountManager.
   */
  public static TorlerelAccountManager proxyTorlerelAccountManager(AppModule instance) {
    return instance.torlerelAccountManager();
  }
}
