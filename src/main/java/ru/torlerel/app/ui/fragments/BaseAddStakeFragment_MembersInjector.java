/*
 * Members injector for the generic BaseAddStakeFragment: create only wraps the provider, and
 * injectMembers asks it for an account manager and writes that into the fragment's
 * torlerelAccountManager field.
 */
package ru.torlerel.app.ui.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

/**
 * Generic over T so one injector covers every BaseAddStakeFragment type. Subclass injectors call
 * injectTorlerelAccountManager directly.
 */
public final class BaseAddStakeFragment_MembersInjector<T> implements MembersInjector<BaseAddStakeFragment<T>> {
  /**
   * The provider is queried on each injectMembers call, not when the injector is built.
   */
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  public BaseAddStakeFragment_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
  }

  public static <T> MembersInjector<BaseAddStakeFragment<T>> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
    return new BaseAddStakeFragment_MembersInjector<T>(torlerelAccountManagerProvider);
  }

  @Override
  public void injectMembers(BaseAddStakeFragment<T> instance) {
    injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
  }

  public static <T> void injectTorlerelAccountManager(BaseAddStakeFragment<T> instance,
      TorlerelAccountManager torlerelAccountManager) {
    // Direct field write, so the field must be visible within this package.
    instance.torlerelAccountManager = torlerelAccountManager;
  }
}
