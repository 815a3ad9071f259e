/*
 * Sets the account-manager field of an ExpressDialogFragment from a provider. Each injectMembers
 * call asks the provider for a value, so whether fragments share one manager depends on that
 * provider.
 */
package ru.torlerel.app.ui.dialogs;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

public final class ExpressDialogFragment_MembersInjector implements MembersInjector<ExpressDialogFragment> {
  private final Provider<TorlerelAccountManager> mAccountManagerProvider;

  public ExpressDialogFragment_MembersInjector(Provider<TorlerelAccountManager> mAccountManagerProvider) {
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<ExpressDialogFragment> create(
      Provider<TorlerelAccountManager> mAccountManagerProvider) {
    return new ExpressDialogFragment_MembersInjector(mAccountManagerProvider);
  }

  @Override
  public void injectMembers(ExpressDialogFragment instance) {
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  public static void injectMAccountManager(
      ExpressDialogFragment instance, TorlerelAccountManager mAccountManager) {
    // Assigns the field directly, which works only because mAccountManager is package-visible
    // rather than private.
    instance.mAccountManager = mAccountManager;
  }
}
