/*
 * A Dagger members injector that fills the account manager, basket manager and reports fields of a
 * BaseAddStakeViewModel from three providers. injectMembers calls get on each provider once per
 * injected instance. The static inject methods set one field each and are reused by the subclass
 * injectors. T is carried through unchanged, so one injector class serves every element type.
 */
package ru.torlerel.app.viewmodels;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.controllers.basket.BasketManager;
import ru.torlerel.app.utils.Reports;

public final class BaseAddStakeViewModel_MembersInjector<T> implements MembersInjector<BaseAddStakeViewModel<T>> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  private final Provider<BasketManager> basketManagerProvider;

  private final Provider<Reports> reportsProvider;

  /**
   * Holds the providers only; no instance is built until injectMembers asks for one.
   */
  public BaseAddStakeViewModel_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider, Provider<BasketManager> basketManagerProvider, Provider<Reports> reportsProvider) {  
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
    this.basketManagerProvider = basketManagerProvider;
    this.reportsProvider = reportsProvider;
  }

  public static <T> MembersInjector<BaseAddStakeViewModel<T>> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider, Provider<BasketManager> basketManagerProvider, Provider<Reports> reportsProvider) {  
      return new BaseAddStakeViewModel_MembersInjector<T>(torlerelAccountManagerProvider, basketManagerProvider, reportsProvider);
  }

  @Override
  public void injectMembers(BaseAddStakeViewModel<T> instance) {  
    // The fields are assigned directly, so they must be visible from this package. They are filled
    // in the order account, basket, reports.
    instance.torlerelAccountManager = torlerelAccountManagerProvider.get();
    instance.basketManager = basketManagerProvider.get();
    instance.reports = reportsProvider.get();
  }

  /**
   * Static setters that take a ready value, so subclass injectors can fill these base-class fields
   * without building a base injector.
   */
  public static <T> void injectTorlerelAccountManager(BaseAddStakeViewModel<T> instance, TorlerelAccountManager torlerelAccountManager) {  
    instance.torlerelAccountManager = torlerelAccountManager;
  }

  public static <T> void injectBasketManager(BaseAddStakeViewModel<T> instance, BasketManager basketManager) {  
    instance.basketManager = basketManager;
  }

  public static <T> void injectReports(BaseAddStakeViewModel<T> instance, Reports reports) {  
    instance.reports = reports;
  }
}
