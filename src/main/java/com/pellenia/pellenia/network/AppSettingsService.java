/*
 * Loads app settings in two requests: the first reads a URL as a plain string, and the second
 * fetches that URL and maps it to AppSettings with the default Gson converter. Neither step uses
 * the cancellable callback, so stop() has no effect here.
 */
package com.pellenia.pellenia.network;

import com.pellenia.pellenia.models.settings.AppSettings;
import com.pellenia.pellenia.network.converter.StringConverter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;

public class AppSettingsService extends AbstractService {

    private final AppSettingsUrlServiceApi mAppSettingsUrlServiceApi;

    public AppSettingsService(String baseServiceUrl) {
        // StringConverter makes the first response reach success as a String rather than a parsed
        // object.
        mAppSettingsUrlServiceApi = createService(AppSettingsUrlServiceApi.class, baseServiceUrl, new StringConverter());
    }

    public void getAppSettings(final ServiceCallback<AppSettings> serviceCallback) {
        mAppSettingsUrlServiceApi.getAppSettingsUrl(new Callback<String>() {
            @Override
            public void success(String appSettingsUrl, Response response) {
                try {
                    AppSettingsServiceApi appSettingsServiceApi = createService(AppSettingsServiceApi.class, DefaultUrls.getProtocol() + ":" + appSettingsUrl);
                    appSettingsServiceApi.getAppSettings(new DefaultCallbackWrapper<AppSettings>(serviceCallback));
                } catch (Exception e) {
                    safeOnFailureServiceCallback(ServiceErrorType.UNKNOWN, e.getMessage(), serviceCallback);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                safeOnFailureServiceCallback(ServiceErrorType.from(error.getKind()), error.getMessage(), serviceCallback);
            }
        });
    }

    private interface AppSettingsServiceApi {
        @GET("/")
        void getAppSettings(Callback<AppSettings> callback);
    }

    private interface AppSettingsUrlServiceApi {
        @GET("/mobile-app/settings?device_type=" + DefaultUrls.DeviceType)
        void getAppSettingsUrl(Callback<String> callback);
    }

}
