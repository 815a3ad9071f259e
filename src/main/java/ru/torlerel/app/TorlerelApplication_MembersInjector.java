/*
 * Dagger members injector for the application: it keeps one provider per injected field, and
 * injectMembers takes a value from each provider and writes it straight into the matching field.
 * The static inject methods set a single field without needing an injector instance, and create is
 * a static factory equivalent to the constructor.
 */
package ru.torlerel.app;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.controllers.basket.BasketManager;

/**
 * Sets the account manager and the basket manager on the application.
 */
public final class TorlerelApplication_MembersInjector implements MembersInjector<TorlerelApplication> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;
  private final Provider<BasketManager> mBasketManagerProvider;

  public TorlerelApplication_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider, Provider<BasketManager> mBasketManagerProvider) {
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
    this.mBasketManagerProvider = mBasketManagerProvider;
  }

  public static MembersInjector<TorlerelApplication> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider, Provider<BasketManager> mBasketManagerProvider) {
      return new TorlerelApplication_MembersInjector(torlerelAccountManagerProvider, mBasketManagerProvider);
  }

  @Override
  public void injectMembers(TorlerelApplication instance) {
    // The account manager is set before the basket manager, and each provider is queried again on
    // every injection.
    injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    injectMBasketManager(instance, mBasketManagerProvider.get());
  }

  public static void injectTorlerelAccountManager(TorlerelApplication instance, TorlerelAccountManager torlerelAccountManager) {
    instance.torlerelAccountManager = torlerelAccountManager;
  }

  public static void injectMBasketManager(TorlerelApplication instance, BasketManager mBasketManager) {
    instance.mBasketManager = mBasketManager;
  }
}
