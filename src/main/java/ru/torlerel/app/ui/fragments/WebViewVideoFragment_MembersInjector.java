/*
 * Members injector for WebViewVideoFragment: on each injectMembers call it asks its provider for
 * an account manager and hands it to the BaseAddStakeFragment injector's static setter.
 */
package ru.torlerel.app.ui.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

public final class WebViewVideoFragment_MembersInjector implements MembersInjector<WebViewVideoFragment> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  public WebViewVideoFragment_MembersInjector(
      Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
  }

  public static MembersInjector<WebViewVideoFragment> create(
      Provider<TorlerelAccountManager> torlerelAccountManagerProvider) {
    return new WebViewVideoFragment_MembersInjector(torlerelAccountManagerProvider);
  }

  @Override
  public void injectMembers(WebViewVideoFragment instance) {
    // Passing the instance to that setter works only because WebViewVideoFragment is a
    // BaseAddStakeFragment; the field written is the base class's torlerelAccountManager.
    BaseAddStakeFragment_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
  }
}
