/*
 * Fills the injected members of ProductPaymentMethodActivity for Dagger: it first applies the
 * ChildActivity injector for inherited fields, then sets mProductsRepository from its provider.
 */
package com.pellenia.pellenia.activities;

import com.pellenia.pellenia.repository.products.ProductsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProductPaymentMethodActivity_MembersInjector implements MembersInjector<ProductPaymentMethodActivity> {
  private final MembersInjector<ChildActivity> supertypeInjector;
  private final Provider<ProductsRepository> mProductsRepositoryProvider;

  public ProductPaymentMethodActivity_MembersInjector(
      MembersInjector<ChildActivity> supertypeInjector,
      Provider<ProductsRepository> mProductsRepositoryProvider) {
    // These null checks only run when Java assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mProductsRepositoryProvider != null;
    this.mProductsRepositoryProvider = mProductsRepositoryProvider;
  }

  @Override
  public void injectMembers(ProductPaymentMethodActivity instance) {
    // A null target fails at once with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are set before the subclass field, so the activity's whole hierarchy is
    // filled in one call.
    supertypeInjector.injectMembers(instance);
    // The provider is asked on each injection; whether the instance is shared depends on the
    // provider's scope.
    instance.mProductsRepository = mProductsRepositoryProvider.get();
  }

  /**
   * Static factory that only forwards both arguments to the constructor.
   */
  public static MembersInjector<ProductPaymentMethodActivity> create(
      MembersInjector<ChildActivity> supertypeInjector,
      Provider<ProductsRepository> mProductsRepositoryProvider) {
    return new ProductPaymentMethodActivity_MembersInjector(supertypeInjector, mProductsRepositoryProvider);
  }
}
