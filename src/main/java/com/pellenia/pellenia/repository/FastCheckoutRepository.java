/*
 * Persists one checkout form as JSON under a fixed key in its own SharedPreferences file, through
 * static methods that take the Context on each call. Reading is synchronous on the caller's
 * thread. Saving serializes and writes on an AsyncTask, so a read made right after a save may
 * still see the previous form.
 */
package com.pellenia.pellenia.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.form.fast.CheckoutForm;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.google.gson.Gson;

public class FastCheckoutRepository {
    private static final String LOG_TAG = "FastCheckoutRepository";
    private static final String SP_FAST_CHECKOUT = "SP_FAST_CHECKOUT";
    private static final String SP_KEY_FAST_CHECKOUT = "SP_KEY_FAST_CHECKOUT";

    @Nullable
    public static CheckoutForm getFastCheckoutForm(@NonNull Context context) {
        CheckoutForm checkoutForm;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FAST_CHECKOUT, Context.MODE_PRIVATE);
            String checkoutJson = sharedPreferences.getString(SP_KEY_FAST_CHECKOUT, null);
            if (StringUtils.isNotEmpty(checkoutJson)) {
                Gson gson = new Gson();
                checkoutForm = gson.fromJson(checkoutJson, CheckoutForm.class);
            } else {
                checkoutForm = null;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Error parsing saved fast checkout on SharedPreferences(SP_KEY_FAST_CHECKOUT)" + e.getMessage());
            checkoutForm = null;
        }

        return checkoutForm;
    }

    public static void saveCheckoutForm(@NonNull final Context context, @NonNull final CheckoutForm checkout) {
        // Each call replaces the whole stored form; the task captures the Context and the form and
        // uses them once it runs.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FAST_CHECKOUT, Context.MODE_PRIVATE);
                Gson gson = new Gson();
                String checkoutJson = gson.toJson(checkout);
                sharedPreferences.edit().putString(SP_KEY_FAST_CHECKOUT, checkoutJson).apply();

                return null;
            }
        }.execute();
    }
}
