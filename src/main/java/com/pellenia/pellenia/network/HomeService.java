/*
 * Fetches the home page content through a custom converter that parses the body with
 * HomeServiceParser and applies the ProductDecorator set by the latest getHomeContent call. A
 * parse failure or a null result becomes a ConversionException, which Retrofit hands to the
 * failure path.
 */
package com.pellenia.pellenia.network;

import com.pellenia.pellenia.models.home.Home;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.network.parser.HomeServiceParser;
import com.pellenia.pellenia.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.Callback;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.http.GET;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class HomeService extends AbstractService {
    /**
     * Initialized before the constructor body runs, so it already exists when createService
     * receives it.
     */
    private final HomeServiceConverter mConverter = new HomeServiceConverter();
    private HomeServiceApi mHomeServiceApi;

    public HomeService(String baseServiceUrl) {
        mHomeServiceApi = createService(HomeServiceApi.class, baseServiceUrl, mConverter);
    }

    public void getHomeContent(ProductDecorator productDecorator, ServiceCallback<Home> serviceCallback) {
        // One converter serves every request of this instance, and it reads the decorator only
        // when a body is parsed, not when the request is sent.
        mConverter.setProductDecorator(productDecorator);
        mHomeServiceApi.getHomeContent(createCancellableCallback(serviceCallback));
    }

    private interface HomeServiceApi {
        @GET("/content/page-content?device_type=" + DefaultUrls.DeviceType)
        void getHomeContent(Callback<Home> callback);
    }

    private class HomeServiceConverter implements Converter {

        private static final String LOG_TAG = "HomeServiceConverter";
        private ProductDecorator mProductDecorator;

        @Override
        public Object fromBody(TypedInput typedInput, Type type) throws ConversionException {
            Home home = null;
            try {
                home = HomeServiceParser.parse(typedInput, mProductDecorator);
            } catch (IOException e) {
                Logger.e(LOG_TAG, "Error parsing class " + Home.class.getSimpleName() + ". Error message: " + e.getMessage());
            }

            // Both an IOException and a null from the parser end here.
            if (home == null) {
                throw new ConversionException("Home could not be created. There was an error on the json response or parsed product list must be empty.");
            }

            return home;
        }

        @Override
        public TypedOutput toBody(Object o) {
            // Only responses are converted; this API sends no request body.
            return null;
        }

        public void setProductDecorator(ProductDecorator productDecorator) {
            mProductDecorator = productDecorator;
        }

    }

}
