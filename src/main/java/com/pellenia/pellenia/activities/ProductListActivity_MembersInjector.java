/*
 * Fills the two repository fields of a ProductListActivity. injectMembers first lets the
 * ChildActivity injector set the inherited members, then takes one value from each Provider and
 * assigns it. The providers are fixed at construction, and the constructor checks them for null
 * only with assert statements, so those checks run only when assertions are enabled.
 */
package com.pellenia.pellenia.activities;

import com.pellenia.pellenia.repository.HistoryRepository;
import com.pellenia.pellenia.repository.products.ProductsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProductListActivity_MembersInjector implements MembersInjector<ProductListActivity> {
  private final MembersInjector<ChildActivity> supertypeInjector;
  private final Provider<ProductsRepository> mProductsRepositoryProvider;
  private final Provider<HistoryRepository> mHistoryRepositoryProvider;

  public ProductListActivity_MembersInjector(
      MembersInjector<ChildActivity> supertypeInjector,
      Provider<ProductsRepository> mProductsRepositoryProvider,
      Provider<HistoryRepository> mHistoryRepositoryProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mProductsRepositoryProvider != null;
    this.mProductsRepositoryProvider = mProductsRepositoryProvider;
    assert mHistoryRepositoryProvider != null;
    this.mHistoryRepositoryProvider = mHistoryRepositoryProvider;
  }

  /**
   * A null activity is rejected with NullPointerException before anything is injected.
   */
  @Override
  public void injectMembers(ProductListActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mProductsRepository = mProductsRepositoryProvider.get();
    instance.mHistoryRepository = mHistoryRepositoryProvider.get();
  }

  /**
   * Factory that forwards its arguments unchanged to the constructor.
   */
  public static MembersInjector<ProductListActivity> create(
      MembersInjector<ChildActivity> supertypeInjector,
      Provider<ProductsRepository> mProductsRepositoryProvider,
      Provider<HistoryRepository> mHistoryRepositoryProvider) {
    return new ProductListActivity_MembersInjector(supertypeInjector, mProductsRepositoryProvider, mHistoryRepositoryProvider);
  }
}
