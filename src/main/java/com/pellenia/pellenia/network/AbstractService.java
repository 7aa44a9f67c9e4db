/*
 * Base for the network services: builds Retrofit REST adapters over OkHttp, each with a converter,
 * an endpoint and optional cookie interceptors, and turns them into API proxies for subclasses.
 * Callbacks made through createCancellableCallback share one slot, so a response reaches its
 * caller only if no later request and no stop() call has taken the slot since. DefaultUrls builds
 * every shop URL from a scheme and host read from system properties. It also supplies the default
 * service endpoint when a subclass passes none.
 */
package com.pellenia.pellenia.network;

import android.support.annotation.NonNull;

import com.pellenia.pellenia.BuildConfig;
import com.pellenia.pellenia.models.Stoppable;
import com.pellenia.pellenia.network.deserializer.DateDeserializer;
import com.pellenia.pellenia.network.deserializer.DateSerializer;
import com.pellenia.pellenia.network.interceptor.AddCookiesInterceptor;
import com.pellenia.pellenia.network.interceptor.ReceivedCookiesInterceptor;
import com.pellenia.pellenia.repository.CookiesRepository;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public abstract class AbstractService implements Stoppable {

    public static final String LOG_TAG = "AbstractService";
    /**
     * The callback of the latest request. Each createCancellableCallback call replaces it, and
     * stop() sets it to null; a response is delivered only while its own callback is still here.
     */
    private Callback mCancellableCallback;

    /**
     * Only this overload adds cookie handling; the other two pass a null repository, and the first
     * two always use the default Gson converter.
     */
    protected <T> T createService(final Class<T> service, String baseServiceUrl, final CookiesRepository cookiesRepository) {
        return createRestAdapter(baseServiceUrl, null, cookiesRepository).create(service);
    }

    protected <T> T createService(final Class<T> service, String baseServiceUrl) {
        return createRestAdapter(baseServiceUrl, null, null).create(service);
    }

    /**
     * A null converter here also falls back to the default Gson converter.
     */
    protected <T> T createService(final Class<T> service, String baseServiceUrl, Converter converter) {
        return createRestAdapter(baseServiceUrl, converter, null).create(service);
    }

    /**
     * Each call builds a new OkHttpClient and adapter, so interceptors added for one service never
     * reach another.
     */
    private static RestAdapter createRestAdapter(String baseServiceUrl, Converter converter,
                                                 CookiesRepository cookiesRepository) {
        RestAdapter.Builder builder = new RestAdapter.Builder();

        if (converter != null) {
            builder.setConverter(converter);
        } else {
            builder.setConverter(getDefaultConverter());
        }

        if (StringUtils.isEmpty(baseServiceUrl)) {
            baseServiceUrl = DefaultUrls.getBaseServiceUrl();
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        // Both interceptors are given the same repository; without a repository the client gets no
        // interceptors from here.
        if(cookiesRepository != null){
            okHttpClient.interceptors().add(new AddCookiesInterceptor(cookiesRepository));
            okHttpClient.interceptors().add(new ReceivedCookiesInterceptor(cookiesRepository));
        }

        OkClient client = new OkClient(okHttpClient);
        builder.setEndpoint(baseServiceUrl)
                .setClient(client)
                .setLogLevel(BuildConfig.RETROFIT_LOGGING);

        return builder.build();
    }

    private static Converter getDefaultConverter() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The deserializer is given three patterns, from a timestamp with milliseconds down to a
        // bare date, while the serializer gets only the seconds-precision timestamp.
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"));
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        return new GsonConverter(gsonBuilder.create());
    }

    /**
     * Makes the given callback the current one, so the response to any earlier request from this
     * service is from now on only logged.
     */
    protected <T> Callback<T> createCancellableCallback(final Callback<T> callback) {
        mCancellableCallback = callback;
        return wrapCallback();
    }

    /**
     * Same as the other overload, after adapting the ServiceCallback through
     * DefaultCallbackWrapper.
     */
    protected <T> Callback<T> createCancellableCallback(final ServiceCallback<T> serviceCallback) {
        mCancellableCallback = new DefaultCallbackWrapper<>(serviceCallback);
        return wrapCallback();
    }

    /**
     * Delegates to the callback stored with this request. If stop() or a later request replaced
     * it first, the response is only logged.
     */
    private <T> Callback<T> wrapCallback(){
        // The snapshot is needed because the field changes later; comparing against it tells this
        // request apart from newer ones. Example: requests A then B are made; when A answers, the
        // field holds B's callback, so A's result is dropped.
        final Callback callback = mCancellableCallback;
        return new Callback<T>() {

            @Override
            public void success(final T object, final Response response) {
                // Reference comparison; after stop() the field is null and never matches.
                if (mCancellableCallback == callback) {
                    callback.success(object, response);
                } else {
                    Logger.d(LOG_TAG, "The request was cancelled");
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                if (mCancellableCallback == callback) {
                    callback.failure(error);
                } else {
                    Logger.d(LOG_TAG, "The request was cancelled");
                }
            }
        };
    }

    @Override
    public void stop() {
        // Requests already sent are not aborted; their responses are dropped when they arrive.
        mCancellableCallback = null;
    }

    /**
     * Helpers that report to a ServiceCallback outside the Retrofit wrappers and do nothing when
     * it is null.
     */
    protected <T> void safeOnSuccessServiceCallback(T object, ServiceCallback<T> serviceCallback) {
        if (serviceCallback != null) {
            serviceCallback.onSuccess(object);
        }
    }

    protected <T> void safeOnFailureServiceCallback(@NonNull ServiceErrorType type, String object, ServiceCallback<T> serviceCallback) {
        if (serviceCallback != null) {
            serviceCallback.onFailure(type, object);
        }
    }


    /**
     * Absolute URLs built from the shop's scheme and domain. The web and cart links carry
     * the same campaign tracking query.
     */
    public static class DefaultUrls {

        /**
         * Sent as the device_type query value by the settings and home content requests.
         */
        public static final String DeviceType = "MOBILE_APP_ANDROID";

        private static String getUtmExtraParameters() {
            return "utm_campaign=androidmobile&utm_medium=androidmobile&utm_source=androidmobile";
        }

        public static String getWebUrl() {
            return getBaseUrl() + "?" + getUtmExtraParameters();
        }

        public static String getBaseServiceUrl() {
            return getBaseUrl() + getServicePath();
        }

        public static String getServicePath() {
            return "/services";
        }

        public static String getPrivacyPolicyUrl() {
            return getBaseUrl() + "/htmlcontent/politicas-de-privacidad";
        }

        public static String getPromotionsUrl() {
            return getBaseUrl() + "/bases-y-condiciones";
        }

        public static String getTermsAndConditionsUrl() {
            return getBaseUrl() + "/htmlcontent/terminos";
        }

        public static String getCartUrl(final String productId) {
            return getBaseUrl() + "/carrito?producto=" + productId + "&" + getUtmExtraParameters();
        }

        public static String getBaseUrl() {
            return getProtocol() + "://" + getDomain();
        }

        // The system properties "shop.scheme" and "shop.host" (host[:port]) point the app at another server.
        static String getProtocol() {
            // Package-visible so AppSettingsService can put the scheme in front of the settings
            // URL it receives.
            return System.getProperty("shop.scheme", "https");
        }

        private static String getDomain() {
            return System.getProperty("shop.host", "www.shop.example");
        }

        public static String getWarrantyPolicyUrl() {
            return getBaseUrl() + "/htmlcontent/garex-policy";
        }
    }

}
