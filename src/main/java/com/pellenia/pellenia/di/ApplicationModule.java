/*
 * Provides the products and history repositories to the application component. Because of
 * @Singleton, each one is created once per component and shared by every activity it injects.
 */
package com.pellenia.pellenia.di;

import com.pellenia.pellenia.network.services.products.ProductsServicesFactoryImpl;
import com.pellenia.pellenia.repository.HistoryRepository;
import com.pellenia.pellenia.repository.HistoryRepositoryImpl;
import com.pellenia.pellenia.repository.products.ProductsRepository;
import com.pellenia.pellenia.repository.products.ProductsRepositoryImpl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApplicationModule {

    @Provides @Singleton
    ProductsRepository provideProductsRepository() {
        // Each repository gets its own new ProductsServicesFactoryImpl.
        return new ProductsRepositoryImpl(new ProductsServicesFactoryImpl());
    }

    @Provides @Singleton
    HistoryRepository provideHistoryRepository() {
        return new HistoryRepositoryImpl();
    }

}
