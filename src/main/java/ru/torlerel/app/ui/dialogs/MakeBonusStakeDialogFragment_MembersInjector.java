/*
 * Sets the @Inject account manager field of MakeBonusStakeDialogFragment, taking a fresh value
 * from the provider on each injectMembers call.
 */
package ru.torlerel.app.ui.dialogs;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;

public final class MakeBonusStakeDialogFragment_MembersInjector implements MembersInjector<MakeBonusStakeDialogFragment> {
  private final Provider<TorlerelAccountManager> mAccountManagerProvider;

  public MakeBonusStakeDialogFragment_MembersInjector(Provider<TorlerelAccountManager> mAccountManagerProvider) {
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<MakeBonusStakeDialogFragment> create(Provider<TorlerelAccountManager> mAccountManagerProvider) {
    return new MakeBonusStakeDialogFragment_MembersInjector(mAccountManagerProvider);
  }

  @Override
  public void injectMembers(MakeBonusStakeDialogFragment instance) {
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  /**
   * Writes the field directly, which is why the field is package-visible in the fragment.
   */
  public static void injectMAccountManager(MakeBonusStakeDialogFragment instance, TorlerelAccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
