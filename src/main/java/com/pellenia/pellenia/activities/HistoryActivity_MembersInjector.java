/*
 * Fills a HistoryActivity's injected fields. The RootActivity injector runs first, then each
 * repository field receives a new get() from its provider. The asserts check the constructor
 * arguments only when Java assertions are enabled.
 */
package com.pellenia.pellenia.activities;

import com.pellenia.pellenia.repository.HistoryRepository;
import com.pellenia.pellenia.repository.products.ProductsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryActivity_MembersInjector implements MembersInjector<HistoryActivity> {
  private final MembersInjector<RootActivity> supertypeInjector;
  private final Provider<ProductsRepository> mProductsRepositoryProvider;
  private final Provider<HistoryRepository> mHistoryRepositoryProvider;

  public HistoryActivity_MembersInjector(
      MembersInjector<RootActivity> supertypeInjector,
      Provider<ProductsRepository> mProductsRepositoryProvider,
      Provider<HistoryRepository> mHistoryRepositoryProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mProductsRepositoryProvider != null;
    this.mProductsRepositoryProvider = mProductsRepositoryProvider;
    assert mHistoryRepositoryProvider != null;
    this.mHistoryRepositoryProvider = mHistoryRepositoryProvider;
  }

  @Override
  public void injectMembers(HistoryActivity instance) {
    // A null activity fails with NullPointerException before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.mProductsRepository = mProductsRepositoryProvider.get();
    instance.mHistoryRepository = mHistoryRepositoryProvider.get();
  }

  /**
   * Static factory matching the constructor, taking the same three arguments in the same order.
   */
  public static MembersInjector<HistoryActivity> create(
      MembersInjector<RootActivity> supertypeInjector,
      Provider<ProductsRepository> mProductsRepositoryProvider,
      Provider<HistoryRepository> mHistoryRepositoryProvider) {
    return new HistoryActivity_MembersInjector(supertypeInjector, mProductsRepositoryProvider, mHistoryRepositoryProvider);
  }
}
