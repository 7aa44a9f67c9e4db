/*
 * OkHttp interceptor that lets the request run unchanged. It then copies every Set-Cookie header
 * of the reply into the CookiesRepository and returns the reply untouched.
 */
package com.pellenia.pellenia.network.interceptor;

import com.pellenia.pellenia.repository.CookiesRepository;
import com.pellenia.pellenia.utils.Logger;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Store the cookies received in the response.
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    private static final String LOG_TAG = "ReceivedCookiesInterceptor";

    public static final String SET_COOKIE_HEADER = "Set-Cookie";

    private final CookiesRepository mCookiesRepository;

    public ReceivedCookiesInterceptor(CookiesRepository cookiesRepository) {
        mCookiesRepository = cookiesRepository;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Cookies are read only after proceed() returns, so a call that throws IOException stores
        // nothing and the exception propagates.
        Response response = chain.proceed(chain.request());

        // Each Set-Cookie header is stored on its own, so the next request sends it back.
        for (String cookie : response.headers(SET_COOKIE_HEADER)) {
            // Only the fact of storing is logged, never the cookie value.
            Logger.d(LOG_TAG, "Storing cookie");
            // With several Set-Cookie headers, putCookie is called once per header, in header
            // order.
            mCookiesRepository.putCookie(cookie);
        }

        return response;
    }

}
