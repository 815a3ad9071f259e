/*
 * A Dagger members injector for StakesViewModel, which receives the same three base-class fields
 * as the other stake view models. injectMembers forwards one fresh provider value per field to
 * BaseAddStakeViewModel_MembersInjector's static setters.
 */
package ru.torlerel.app.viewmodels;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.controllers.basket.BasketManager;
import ru.torlerel.app.utils.Reports;

public final class StakesViewModel_MembersInjector implements MembersInjector<StakesViewModel> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  private final Provider<BasketManager> basketManagerProvider;

  private final Provider<Reports> reportsProvider;

  public StakesViewModel_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider, Provider<BasketManager> basketManagerProvider, Provider<Reports> reportsProvider) {  
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
    this.basketManagerProvider = basketManagerProvider;
    this.reportsProvider = reportsProvider;
  }

  /**
   * Static factory matching the constructor; it wraps the providers without calling them.
   */
  public static MembersInjector<StakesViewModel> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider, Provider<BasketManager> basketManagerProvider, Provider<Reports> reportsProvider) {  
      return new StakesViewModel_MembersInjector(torlerelAccountManagerProvider, basketManagerProvider, reportsProvider);
  }

  @Override
  public void injectMembers(StakesViewModel instance) {  
    BaseAddStakeViewModel_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    BaseAddStakeViewModel_MembersInjector.injectBasketManager(instance, basketManagerProvider.get());
    BaseAddStakeViewModel_MembersInjector.injectReports(instance, reportsProvider.get());
  }
}
