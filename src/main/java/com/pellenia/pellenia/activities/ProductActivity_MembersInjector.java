/*
 * Fills the two injected repository fields of a ProductActivity from their providers.
 * injectMembers first runs the ChildActivity injector and then asks each provider for a value. The
 * static create method builds an injector from the same three collaborators.
 */
package com.pellenia.pellenia.activities;

import com.pellenia.pellenia.repository.HistoryRepository;
import com.pellenia.pellenia.repository.products.ProductsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProductActivity_MembersInjector implements MembersInjector<ProductActivity> {
  private final MembersInjector<ChildActivity> supertypeInjector;
  private final Provider<ProductsRepository> mProductsRepositoryProvider;
  private final Provider<HistoryRepository> mHistoryRepositoryProvider;

  public ProductActivity_MembersInjector(
      MembersInjector<ChildActivity> supertypeInjector,
      Provider<ProductsRepository> mProductsRepositoryProvider,
      Provider<HistoryRepository> mHistoryRepositoryProvider) {
    // These asserts run only when assertions are enabled, so on a normal run a null provider is
    // not caught here.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mProductsRepositoryProvider != null;
    this.mProductsRepositoryProvider = mProductsRepositoryProvider;
    assert mHistoryRepositoryProvider != null;
    this.mHistoryRepositoryProvider = mHistoryRepositoryProvider;
  }

  @Override
  public void injectMembers(ProductActivity instance) {
    // A null target fails at once, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are filled first, so the ChildActivity part is ready before this class's
    // own fields are set.
    supertypeInjector.injectMembers(instance);
    instance.mProductsRepository = mProductsRepositoryProvider.get();
    instance.mHistoryRepository = mHistoryRepositoryProvider.get();
  }

  public static MembersInjector<ProductActivity> create(
      MembersInjector<ChildActivity> supertypeInjector,
      Provider<ProductsRepository> mProductsRepositoryProvider,
      Provider<HistoryRepository> mHistoryRepositoryProvider) {
    return new ProductActivity_MembersInjector(
        supertypeInjector, mProductsRepositoryProvider, mHistoryRepositoryProvider);
  }
}
