package ru.torlerel.app.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

/**
 * Fills torlerelAccountManager on BaseTorlerelActivity. Subclass injectors call the static method so the
 * inherited field is set the same way.
 */
public final class BaseTorlerelActivity_MembersInjector implements MembersInjector<BaseTorlerelActivity> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  public BaseTorlerelActivity_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {  
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
  }

  public static MembersInjector<BaseTorlerelActivity> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {  
      return new BaseTorlerelActivity_MembersInjector(torlerelAccountManagerProvider);
  }

  @Override
  public void injectMembers(BaseTorlerelActivity instance) {  
    injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
  }

  /**
   * The field is assigned directly, so it must not be private in BaseTorlerelActivity.
   */
  public static void injectTorlerelAccountManager(BaseTorlerelActivity instance, TorlerelAccountManager torlerelAccountManager) {
    instance.torlerelAccountManager = torlerelAccountManager;
  }
}
