/*
 * Serves each product lookup by asking the ProductsServicesFactory for a fresh network service,
 * storing it in the field for that kind of lookup, and starting the request with the caller's
 * RepositoryCallback wrapped as a ServiceCallback. Before a new request of a kind starts, the
 * previous service of that same kind is stopped, so each kind has at most one service still
 * running while different kinds run independently of each other. stop() halts every stored service
 * at once.
 */
package com.pellenia.pellenia.repository.products;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.ProductPaymentMethod;
import com.pellenia.pellenia.models.Stoppable;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.models.settings.ProductListContainerDecorator;
import com.pellenia.pellenia.models.settings.SettingsDecorator;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.services.products.GetProductByXidService;
import com.pellenia.pellenia.network.services.products.GetProductListByCategoryService;
import com.pellenia.pellenia.network.services.products.GetProductListByProductListIdService;
import com.pellenia.pellenia.network.services.products.GetProductListBySearchStringService;
import com.pellenia.pellenia.network.services.products.GetProductListByXidsService;
import com.pellenia.pellenia.network.services.products.GetProductPaymentMethodByXidService;
import com.pellenia.pellenia.network.services.products.ProductsServicesFactory;
import com.pellenia.pellenia.repository.RepositoryCallback;
import com.pellenia.pellenia.repository.RepositoryErrorType;

import java.util.List;

public class ProductsRepositoryImpl implements ProductsRepository {
    /**
     * Builds the service objects; each lookup asks it for a new one bound to that call's Context.
     */
    @NonNull private ProductsServicesFactory factory;
    /**
     * Each last* field holds the most recent service for one kind of lookup and is null until that
     * kind is first requested. It is kept only so the next call of the same kind, or stop(), can
     * halt it. The fields are replaced but never cleared, so stopping twice calls stop() on the
     * same service again.
     */
    @Nullable private GetProductListByXidsService lastProductListByXidsService;
    @Nullable private GetProductByXidService lastProductService;
    @Nullable private GetProductListByCategoryService lastProductListByCategoriesService;
    @Nullable private GetProductListByProductListIdService lastProductListByListIdService;
    @Nullable private GetProductListBySearchStringService lastProductListBySearchService;
    @Nullable private GetProductPaymentMethodByXidService lastProductPaymentMethodByXidService;

    public ProductsRepositoryImpl(@NonNull ProductsServicesFactory productsServicesFactory) {
        super();
        this.factory = productsServicesFactory;
    }

    @Override
    public void getProductListByXids(
            @NonNull Context context,
            @NonNull List<String> xids,
            @Nullable ProductDecorator productDecorator,
            @NonNull RepositoryCallback<ProductList> callback
    ) {
        // The earlier by-xids request is stopped first; if it kept running, two overlapping
        // requests could both reach callers, and the older answer might arrive after the newer
        // one.
        safeStop(lastProductListByXidsService);
        // A new service is created for every call and the stopped one is never reused; the field
        // now points at this request for the next safeStop.
        lastProductListByXidsService = factory.createGetProductListByXidsService(context);
        lastProductListByXidsService.getProductListByXids(xids, productDecorator, wrapRepositoryCallback(callback));
    }

    @Override
    public void getProductByXid(
            @NonNull Context context,
            @NonNull String xid,
            @Nullable SettingsDecorator<Product> productDecorator,
            @NonNull RepositoryCallback<Product> callback
    ) {
        safeStop(lastProductService);
        lastProductService = factory.createGetProductByXidService(context);
        lastProductService.getProductByXid(xid, productDecorator, wrapRepositoryCallback(callback));
    }

    @Override
    public void getProductListByCategory(
            @NonNull Context context,
            @NonNull String categoryId,
            @Nullable ProductDecorator productLightDecorator,
            @NonNull RepositoryCallback<ProductList> callback
    ) {
        safeStop(lastProductListByCategoriesService);
        lastProductListByCategoriesService = factory.createGetProductListByCategoryService(context);
        lastProductListByCategoriesService.getProductListByCategory(categoryId, productLightDecorator, wrapRepositoryCallback(callback));
    }

    @Override
    public void getProductListByProductListId(
            @NonNull Context context,
            @NonNull String productListId,
            @Nullable ProductDecorator productDecorator,
            @Nullable ProductListContainerDecorator productListContainerDecorator,
            @NonNull RepositoryCallback<ProductList> callback
    ) {
        safeStop(lastProductListByListIdService);
        lastProductListByListIdService = factory.createGetProductListByProductListIdService(context);
        lastProductListByListIdService.getProductListByProductListId(productListId, productDecorator, productListContainerDecorator, wrapRepositoryCallback(callback));
    }

    @Override
    public void getProductListBySearchString(
            @NonNull Context context,
            @NonNull String searchString,
            @Nullable ProductDecorator productDecorator,
            @NonNull RepositoryCallback<ProductList> callback
    ) {
        safeStop(lastProductListBySearchService);
        lastProductListBySearchService = factory.createGetProductListBySearchStringService(context);
        lastProductListBySearchService.getProductListBySearchString(searchString, productDecorator, wrapRepositoryCallback(callback));
    }

    @Override
    public void getProductPaymentMethodByXid(
            @NonNull Context context,
            @NonNull String xid,
            @NonNull RepositoryCallback<ProductPaymentMethod> callback
    ) {
        safeStop(lastProductPaymentMethodByXidService);
        lastProductPaymentMethodByXidService = factory.createGetProductPaymentMethodByXidService(context);
        lastProductPaymentMethodByXidService.getProductPaymentMethodByXid(xid, wrapRepositoryCallback(callback));
    }

    @NonNull
    private <T> ServiceCallback<T> wrapRepositoryCallback(@NonNull final RepositoryCallback<T> callback) {
        return new ServiceCallback<T>() {
            @Override
            public void onSuccess(T successObject) {
                callback.onSuccess(successObject);
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String errorObject) {
                callback.onFailure(RepositoryErrorType.from(type), errorObject);
            }
        };
    }

    @Override
    public void stop() {
        // Halts all six stored services, and safeStop skips any kind that was never requested.
        // Nothing is reset afterwards, so a later lookup still stops the old service before it
        // creates the next one.
        safeStop(lastProductListByXidsService);
        safeStop(lastProductService);
        safeStop(lastProductListByCategoriesService);
        safeStop(lastProductListByListIdService);
        safeStop(lastProductListBySearchService);
        safeStop(lastProductPaymentMethodByXidService);
    }

    /**
     * This stop accepts null because it is used by every lookup and by stop(), and each last*
     * field is null before that kind's first request.
     */
    private void safeStop(@Nullable Stoppable service) {
        if (service != null) {
            service.stop();
        }
    }
}
