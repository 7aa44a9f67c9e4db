/*
 * Dagger members injector for SearchActivity. injectMembers rejects a null instance, runs the
 * RootActivity injector first, and then sets mHistoryRepository from the provider. The constructor
 * checks its arguments with assert statements, which run only when assertions are enabled. create
 * is the factory that returns a new injector from the two arguments.
 */
package com.pellenia.pellenia.activities;

import com.pellenia.pellenia.repository.HistoryRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
  private final MembersInjector<RootActivity> supertypeInjector;
  private final Provider<HistoryRepository> mHistoryRepositoryProvider;

  public SearchActivity_MembersInjector(
      MembersInjector<RootActivity> supertypeInjector,
      Provider<HistoryRepository> mHistoryRepositoryProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mHistoryRepositoryProvider != null;
    this.mHistoryRepositoryProvider = mHistoryRepositoryProvider;
  }

  @Override
  public void injectMembers(SearchActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base-class members are injected before the subclass field.
    supertypeInjector.injectMembers(instance);
    instance.mHistoryRepository = mHistoryRepositoryProvider.get();
  }

  public static MembersInjector<SearchActivity> create(
      MembersInjector<RootActivity> supertypeInjector,
      Provider<HistoryRepository> mHistoryRepositoryProvider) {
    return new SearchActivity_MembersInjector(supertypeInjector, mHistoryRepositoryProvider);
  }
}
