/*
 * A Dagger members injector for HistoryFragment. create wraps the provider, and each injectMembers
 * call takes a value from it and stores it through injectTorlerelAccountManager.
 */
package ru.torlerel.app.ui.fragments.histoty;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

/**
 * Sets the account manager, whose balance gives the list its currency sign and decimals.
 */
public final class HistoryFragment_MembersInjector implements MembersInjector<HistoryFragment> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  public HistoryFragment_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
  }

  public static MembersInjector<HistoryFragment> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
      return new HistoryFragment_MembersInjector(torlerelAccountManagerProvider);
  }

  @Override
  public void injectMembers(HistoryFragment instance) {
    // The value is fetched when injection happens, not when the injector is created.
    injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
  }

  public static void injectTorlerelAccountManager(HistoryFragment instance, TorlerelAccountManager torlerelAccountManager) {
    // A plain field write, so the field has to be non-private and reachable from this package.
    instance.torlerelAccountManager = torlerelAccountManager;
  }
}
