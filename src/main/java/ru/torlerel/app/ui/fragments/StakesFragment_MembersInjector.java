/*
 * Members injector for StakesFragment that sets only the account manager, through the
 * BaseAddStakeFragment injector's static setter, which accepts StakesFragment as a
 * BaseAddStakeFragment.
 */
package ru.torlerel.app.ui.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

public final class StakesFragment_MembersInjector implements MembersInjector<StakesFragment> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  public StakesFragment_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
  }

  public static MembersInjector<StakesFragment> create(
      Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
    return new StakesFragment_MembersInjector(torlerelAccountManagerProvider);
  }

  @Override
  public void injectMembers(StakesFragment instance) {
    // The field belongs to the base fragment, so the shared setter writes it rather than a
    // StakesFragment field.
    BaseAddStakeFragment_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
  }
}
