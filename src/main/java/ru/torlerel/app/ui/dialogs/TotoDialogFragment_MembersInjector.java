/*
 * Members injector for TotoDialogFragment: injectMembers takes one account manager from the
 * provider and assigns it straight to the fragment's field, which therefore cannot be private.
 */
package ru.torlerel.app.ui.dialogs;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

public final class TotoDialogFragment_MembersInjector implements MembersInjector<TotoDialogFragment> {
  private final Provider<TorlerelAccountManager> mAccountManagerProvider;

  public TotoDialogFragment_MembersInjector(Provider<TorlerelAccountManager> mAccountManagerProvider) {
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<TotoDialogFragment> create(
      Provider<TorlerelAccountManager> mAccountManagerProvider) {
    return new TotoDialogFragment_MembersInjector(mAccountManagerProvider);
  }

  @Override
  public void injectMembers(TotoDialogFragment instance) {
    // One get() per injected fragment; whether each call returns the same object depends on the
    // provider's binding.
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  public static void injectMAccountManager(
      TotoDialogFragment instance, TorlerelAccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
