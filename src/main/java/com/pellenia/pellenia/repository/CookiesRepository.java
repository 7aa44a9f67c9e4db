/*
 * Keeps cookies as one SharedPreferences entry per cookie name and rebuilds a single string from
 * them. putCookie keeps only the name=value part before the first ';' and overwrites any earlier
 * value with the same name. getCookies joins all stored pairs, and removeCookies deletes them all.
 * All three methods are synchronized on the instance.
 */
package com.pellenia.pellenia.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Map;

/*
*The CookiesRepository is used to store Cookies
*/
public class CookiesRepository {
    private static final String SP_COOKIE_STORE = "cookieStore";
    private static final String COOKIE_KEY_VALUE_SEPARATOR = "=";
    public static final String COOKIE_SEPARATOR = ";";
    private final SharedPreferences mSharedPreferences;

    public CookiesRepository(@NonNull Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_COOKIE_STORE, Context.MODE_PRIVATE);
    }

    @NonNull
    public synchronized String getCookies() {
        // Builds 'name=value;' for each stored entry; for example, id=abc and lang=en give
        // 'id=abc;lang=en;' with a trailing separator. The order follows the map's iteration. An
        // empty store yields an empty string.
        Map<String, String> stringMap = (Map<String, String>) mSharedPreferences.getAll();
        StringBuilder cookies = new StringBuilder();
        if (stringMap != null && !stringMap.isEmpty()) {
            for (Map.Entry<String, String> entry : stringMap.entrySet()) {
                cookies.append(entry.getKey());
                String cookieValue = entry.getValue();
                if (cookieValue != null) {
                    cookies
                            .append(COOKIE_KEY_VALUE_SEPARATOR)
                            .append(entry.getValue())
                            .append(COOKIE_SEPARATOR);
                }
            }
        }

        return cookies.toString();
    }

    public synchronized void putCookie(@NonNull String cookie) {
        cookie = cookie.trim();
        if (!cookie.isEmpty()) {
            // Example: ' id=abc=1; Path=/ ' trims to 'id=abc=1; Path=/' and keeps 'id=abc=1', and
            // the limit-2 split gives name 'id' and value 'abc=1'. A ';' at index 0 is not treated
            // as a separator, so the whole string is kept.
            int separatorIndex = cookie.indexOf(COOKIE_SEPARATOR);
            String cookieKeyValue = separatorIndex > 0 ? cookie.substring(0, separatorIndex) : cookie;
            String[] cookieKeyValueArray = cookieKeyValue.split(COOKIE_KEY_VALUE_SEPARATOR, 2);
            String cookieKey = cookieKeyValueArray[0];
            String cookieValue = cookieKeyValueArray.length > 1 ? cookieKeyValueArray[1] : null;

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // With no '=' the value is null, and putString with a null value removes the key in
            // SharedPreferences.
            editor.putString(cookieKey, cookieValue);
            editor.apply();
        }
    }

    public synchronized void removeCookies() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
