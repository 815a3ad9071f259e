/*
 * Fills the account manager field of an AddStakeDialogViewModel from a Provider. injectMembers
 * asks the provider for an instance on every call and writes it through the static
 * injectTorlerelAccountManager. That static method can also be called directly with an instance
 * already at hand, and create only wraps the constructor.
 */
package ru.torlerel.app.viewmodels;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

/**
 * Sets the account manager, whose balance the stake dialog reads.
 */
public final class AddStakeDialogViewModel_MembersInjector implements MembersInjector<AddStakeDialogViewModel> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  public AddStakeDialogViewModel_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
  }

  public static MembersInjector<AddStakeDialogViewModel> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
      return new AddStakeDialogViewModel_MembersInjector(torlerelAccountManagerProvider);
  }

  @Override
  public void injectMembers(AddStakeDialogViewModel instance) {
    // Whether successive calls share one instance depends on the provider's scope.
    injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
  }

  public static void injectTorlerelAccountManager(AddStakeDialogViewModel instance, TorlerelAccountManager torlerelAccountManager) {
    instance.torlerelAccountManager = torlerelAccountManager;
  }
}
