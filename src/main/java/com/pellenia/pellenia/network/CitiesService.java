/*
 * Looks up cities for a typed query with a 500 ms debounce: each call cancels the pending timer
 * and, for a non-empty query, schedules a new one that runs the request. Results are filtered to
 * cities that have an id and both coordinates before they reach the caller.
 */
package com.pellenia.pellenia.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public class CitiesService extends AbstractService {
    private static final long TIMER_DELAY = 500L;
    private CitiesServiceApi mCitiesServiceApi;
    /**
     * Static, so the pending lookup is shared by all instances: a call on one instance cancels a
     * lookup scheduled by another.
     */
    @Nullable
    private static Timer mTimer;

    public CitiesService(String baseServiceUrl) {
        mCitiesServiceApi = createService(CitiesServiceApi.class, baseServiceUrl);
    }

    public void getCities(@Nullable String query, ServiceCallback<List<City>> serviceCallback) {
        cancelPreviousScheduledGetCities();
        // An empty query only cancels, and the caller then gets no callback at all.
        if(StringUtils.isNotEmpty(query)) {
            doScheduleGetCities(query, serviceCallback);
        }
    }

    private void cancelPreviousScheduledGetCities() {
        if(mTimer != null){
            mTimer.cancel();
        }
    }

    private void doScheduleGetCities(@NonNull final String query, final ServiceCallback<List<City>> serviceCallback) {
        // A cancelled Timer cannot take new tasks, so a fresh one is created for each call.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                doGetCities(query, serviceCallback);
            }
        }, TIMER_DELAY);
    }

    private void doGetCities(@Nullable String query, final ServiceCallback<List<City>> serviceCallback) {
        // The request is started from the timer's thread; serviceCallback is called without a null
        // check, so it must be non-null.
        mCitiesServiceApi.getCities(query, createCancellableCallback(new ServiceCallback<List<City>>() {
            @Override
            public void onSuccess(List<City> responseObject) {
                List<City> citiesResult = filterCities(responseObject);
                serviceCallback.onSuccess(citiesResult);
            }
            @Override
            public void onFailure(@NonNull ServiceErrorType type, String errorObject) {
                serviceCallback.onFailure(type, errorObject);
            }
        }));
    }

    @NonNull
    private List<City> filterCities(List<City> cities) {
        List<City> citiesResult = new ArrayList<>();
        for(City city: CollectionUtils.safeList(cities)){
            // Example: of three returned cities, one lacking a latitude, two are delivered.
            if(city.getId() != null && city.getLatitude() != null && city.getLongitude() != null){
                citiesResult.add(city);
            }
        }
        return citiesResult;
    }

    private interface CitiesServiceApi {
        @GET("/search/cities")
        void getCities(@Query("q") String query, Callback<List<City>> callback);
    }

}
