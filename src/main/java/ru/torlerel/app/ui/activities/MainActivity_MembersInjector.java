/*
 * Dagger members injector for MainActivity. It sets the inherited account manager through
 * BaseTorlerelActivity_MembersInjector and the activity's own mBasketManager through its static
 * method here. Each provider is asked once per injectMembers call, with the base class field
 * filled first.
 */
package ru.torlerel.app.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.controllers.basket.BasketManager;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;
  private final Provider<BasketManager> mBasketManagerProvider;

  public MainActivity_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider, Provider<BasketManager> mBasketManagerProvider) {  
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
    this.mBasketManagerProvider = mBasketManagerProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider, Provider<BasketManager> mBasketManagerProvider) {  
      return new MainActivity_MembersInjector(torlerelAccountManagerProvider, mBasketManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {  
    BaseTorlerelActivity_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    injectMBasketManager(instance, mBasketManagerProvider.get());
  }

  /**
   * The field is assigned directly, so mBasketManager must stay visible to this package.
   */
  public static void injectMBasketManager(MainActivity instance, BasketManager mBasketManager) {
    instance.mBasketManager = mBasketManager;
  }
}
