/*
 * Dagger component, built from ApplicationModule, that injects dependencies into five activities.
 */
package com.pellenia.pellenia.di;

import com.pellenia.pellenia.activities.HistoryActivity;
import com.pellenia.pellenia.activities.ProductActivity;
import com.pellenia.pellenia.activities.ProductListActivity;
import com.pellenia.pellenia.activities.ProductPaymentMethodActivity;
import com.pellenia.pellenia.activities.SearchActivity;

import dagger.Component;

import javax.inject.Singleton;

/**
 * The Singleton scope matches the module's singleton providers, so each of those objects lives as
 * long as one component instance.
 */
@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    void inject(ProductActivity productActivity);
    void inject(ProductListActivity productListActivity);
    void inject(ProductPaymentMethodActivity productPaymentMethodActivity);
    void inject(HistoryActivity historyActivity);
    void inject(SearchActivity searchActivity);
}
