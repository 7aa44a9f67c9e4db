/*
 * An OkHttp interceptor that copies the stored cookie string from CookiesRepository into a Cookie
 * header on each outgoing request, then passes the request down the chain.
 */
package com.pellenia.pellenia.network.interceptor;

import com.pellenia.pellenia.repository.CookiesRepository;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Add cookies to request.
 */
public class AddCookiesInterceptor implements Interceptor {

    private static final String LOG_TAG = "AddCookiesInterceptor";

    public static final String COOKIE_HEADER = "Cookie";

    private final CookiesRepository mCookiesRepository;

    public AddCookiesInterceptor(CookiesRepository cookiesRepository) {
        mCookiesRepository = cookiesRepository;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        final String cookies = mCookiesRepository.getCookies();
        // When the repository has no cookies, the request is forwarded without a Cookie header.
        if (StringUtils.isNotEmpty(cookies)) {
            Logger.d(LOG_TAG, "Setting cookie");
            // addHeader appends, so a Cookie header already on the request is kept alongside this
            // one.
            builder.addHeader(COOKIE_HEADER, cookies);
        }

        Request request = builder.build();

        return chain.proceed(request);
    }

}
