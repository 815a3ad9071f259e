/*
 * A Dagger members injector that writes the account manager into FreebetDialog's field. Each
 * injectMembers call asks the provider for a value and hands it to the static setter, which can
 * also be called on its own.
 */
package ru.torlerel.app.ui.dialogs;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

/**
 * Sets the account manager, whose bonuses the dialog shows.
 */
public final class FreebetDialog_MembersInjector implements MembersInjector<FreebetDialog> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  public FreebetDialog_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
  }

  public static MembersInjector<FreebetDialog> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
      return new FreebetDialog_MembersInjector(torlerelAccountManagerProvider);
  }

  @Override
  public void injectMembers(FreebetDialog instance) {
    // The provider is read at injection time, not when the injector is built.
    injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
  }

  /**
   * Writes the field directly, so the field must be reachable from this package.
   */
  public static void injectTorlerelAccountManager(FreebetDialog instance, TorlerelAccountManager torlerelAccountManager) {
    instance.torlerelAccountManager = torlerelAccountManager;
  }
}
