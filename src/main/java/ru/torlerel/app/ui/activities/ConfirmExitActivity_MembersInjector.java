/*
 * Dagger members injector for ConfirmExitActivity, which needs only the account manager field
 * inherited from BaseTorlerelActivity. injectMembers asks the provider for one value and sets it
 * through BaseTorlerelActivity_MembersInjector's static method. That way the inherited field is
 * assigned in one place.
 */
package ru.torlerel.app.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

public final class ConfirmExitActivity_MembersInjector implements MembersInjector<ConfirmExitActivity> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  public ConfirmExitActivity_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {  
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
  }

  public static MembersInjector<ConfirmExitActivity> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {  
      return new ConfirmExitActivity_MembersInjector(torlerelAccountManagerProvider);
  }

  @Override
  public void injectMembers(ConfirmExitActivity instance) {  
    BaseTorlerelActivity_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
  }
}
