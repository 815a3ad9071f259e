/*
 * Dagger members injector for TorlerelApi. It holds a provider for the account manager, and
 * injectMembers takes one instance from that provider and assigns it to the API object. create is
 * a static factory equivalent to the constructor.
 */
package ru.torlerel.app.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

/**
 * Fills torlerelAccountManager on TorlerelApi.
 */
public final class TorlerelApi_MembersInjector implements MembersInjector<TorlerelApi> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  public TorlerelApi_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {  
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
  }

  public static MembersInjector<TorlerelApi> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {  
      return new TorlerelApi_MembersInjector(torlerelAccountManagerProvider);
  }

  @Override
  public void injectMembers(TorlerelApi instance) {  
    // The provider is asked again on each call, so each injection gets whatever the provider
    // yields at that time.
    injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
  }

  /**
   * The lateinit property's field is public, so it is assigned directly.
   */
  public static void injectTorlerelAccountManager(TorlerelApi instance, TorlerelAccountManager torlerelAccountManager) {
    instance.torlerelAccountManager = torlerelAccountManager;
  }
}
