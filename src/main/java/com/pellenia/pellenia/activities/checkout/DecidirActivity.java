/*
 * Payment step that POSTs a payment request's query-string properties to the request's URL inside
 * a WebView, then watches navigation to learn the outcome. Through the CartDetailActivity hooks,
 * getExtras reads the payment request, sale id, checkout form and risk-questions flag, and the
 * WebView is set up only in didGetItem, once the cart detail has loaded. A page URL containing the
 * accepted path opens either the risk-questions or the thanks screen with the sale id and
 * checkout; one containing the rejected path asks the cart service for the provider's error
 * message. Error paths end the activity with RESULT_DECIDIR_ERROR and a message under
 * RESULT_DATA_DECIDIR_ERROR.
 */
package com.pellenia.pellenia.activities.checkout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.fragments.checkout.StepProductDetailFragment;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.network.DecidirPaymentRequest;
import com.pellenia.pellenia.models.checkout.network.ProviderErrorMsg;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;

public class DecidirActivity extends CartDetailActivity {

    private static final String LOG_TAG = "DecidirActivity";

    /**
     * Result code set by finishWithError, which puts the message in the result intent under
     * RESULT_DATA_DECIDIR_ERROR.
     */
    public static final int RESULT_DECIDIR_ERROR = 100;
    public static final String RESULT_DATA_DECIDIR_ERROR = "RESULT_DATA_DECIDIR_ERROR";

    public static final String EXTRA_DECIDIR_PAYMENT_REQUEST = "EXTRA_DECIDIR_PAYMENT_REQUEST";
    public static final String EXTRA_SALE_ID = "EXTRA_SALE_ID";
    public static final String EXTRA_CHECKOUT = "EXTRA_CHECKOUT";
    public static final String EXTRA_SHOW_RISK_QUESTIONS = "EXTRA_SHOW_RISK_QUESTIONS";

    /**
     * Default for getLongExtra when EXTRA_SALE_ID is absent; checkExtras treats it as missing.
     */
    private static final long INVALID_SALE_ID = -1;

    private ViewGroup mAnimationRoot;

    private DecidirPaymentRequest mDecidirPaymentRequest;
    private CheckoutForm mCheckoutForm;
    private long mSaleId;
    private boolean mShouldShowRiskQuestions;

    @Override
    protected void didLoadLayout() {
        mAnimationRoot = (ViewGroup) findViewById(R.id.vgAnimationGroup);
        // Loading stays visible until the cart and then the payment page arrive.
        showLoadingContentView();
    }

    @Override
    protected void getExtras() {
        Intent intent = getIntent();

        // The same extra keys are used again when passing the sale and checkout to the next
        // screen.
        mDecidirPaymentRequest = intent.getParcelableExtra(EXTRA_DECIDIR_PAYMENT_REQUEST);
        mShouldShowRiskQuestions = intent.getBooleanExtra(EXTRA_SHOW_RISK_QUESTIONS, false);
        mSaleId = intent.getLongExtra(EXTRA_SALE_ID, INVALID_SALE_ID);
        mCheckoutForm = intent.getParcelableExtra(EXTRA_CHECKOUT);

        if (!checkExtras()) {
            finishWithError(getString(R.string.checkout_generic_error));
        }

    }

    @Nullable
    @Override
    protected StepProductDetailFragment getCartDetailFragment() {
        // The detail card is looked up on each call rather than cached.
        return (StepProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fProductDetailCard);
    }

    @Override
    protected int getContentResource() {
        return R.layout.activity_checkout_decidir;
    }

    /**
     * Nothing to prepare before the cart request.
     */
    @Override
    protected void willGetItem() {
    }

    @Nullable
    @Override
    protected CheckoutForm getCheckout() {
        return mCheckoutForm;
    }

    @Override
    protected void didGetItem() {
        // The WebView is configured only after the cart loads, so a failed cart request never
        // posts the payment.
        showLoadingContentView();
        setupWebView();
    }

    //////////////////////////////////////////////////////////////////////////
    // Utils
    //////////////////////////////////////////////////////////////////////////
    private boolean checkExtras() {
        // Every problem is collected, not just the first, into one logged message. For example, a
        // null form and a sale id of -1 produce two lines.
        boolean check = true;

        StringBuilder missingExtras = new StringBuilder();
        if (null == mCheckoutForm) {
            check = false;
            missingExtras.append("EXTRA_CHECKOUT is null\n");
        }

        if (INVALID_SALE_ID == mSaleId) {
            check = false;
            missingExtras.append("EXTRA_SALE_ID is invalid\n");
        }

        if (null == mDecidirPaymentRequest) {
            check = false;
            missingExtras.append("EXTRA_PAYMENT is required\n");
        } else {
            String url = mDecidirPaymentRequest.getUrl();
            String postData = mDecidirPaymentRequest.getPropertiesAsQueryString();
            // Both the URL and the POST body must be non-empty for the WebView post.
            if (StringUtils.isEmpty(url)
                    || StringUtils.isEmpty(postData)) {
                check = false;
                missingExtras.append("EXTRA_PAYMENT has empty URL or empty properties\n");
            }
        }

        if (!check) {
            Logger.exception(LOG_TAG, missingExtras.toString());
        }

        return check;
    }

    private void setupWebView() {
        try {

            final String url = mDecidirPaymentRequest.getUrl();
            final String postData = mDecidirPaymentRequest.getPropertiesAsQueryString();


            WebView webView = (WebView) findViewById(R.id.webView);
            // JavaScript is needed because setupResult runs a javascript: URL on each finished
            // page.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new DecidirWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());

            // String.getBytes() encodes the body with the platform default charset.
            webView.postUrl(url, postData.getBytes());

        } catch (Exception e) {
            // Any exception during setup ends the step with the generic error rather than leaving
            // a blank page.
            Logger.e(LOG_TAG, e.getMessage());
            finishWithError(getString(R.string.checkout_generic_error));
        }
    }

    private void didAcceptPurchase() {
        // Tracked before navigating; this activity is not finished here.
        trackEvent(new TrackingEvent("Checkout", "DecidirPostResult", "Pagada"));

        // Both branches pass the same sale id and checkout, differing only in the target screen.
        if (mShouldShowRiskQuestions) {
            Intent i = new Intent(this, RiskQuestionsActivity.class);
            i.putExtra(EXTRA_SALE_ID, mSaleId);
            i.putExtra(EXTRA_CHECKOUT, mCheckoutForm);
            startActivity(i);
        } else {
            Intent i = new Intent(this, ThanksActivity.class);
            i.putExtra(EXTRA_SALE_ID, mSaleId);
            i.putExtra(EXTRA_CHECKOUT, mCheckoutForm);
            startActivity(i);
        }
    }

    private void didRejectPurchase() {
        // Asks the cart service for the provider's message for this sale. Both success and failure
        // log the rejection tracking event and then finish with an error message.
        CartService cartService = new CartService(this, AppPreferences.getBaseServiceUrl(this));
        cartService.getProviderErrorMsg(mSaleId, new ServiceCallback<ProviderErrorMsg>() {
            @Override
            public void onSuccess(ProviderErrorMsg successObject) {
                String errorMessage;
                // The provider's user message is used when non-empty; otherwise the generic
                // checkout error is used.
                if (StringUtils.isNotEmpty(successObject.getUserErrorMsg())) {
                    errorMessage = successObject.getUserErrorMsg();
                } else {
                    errorMessage = getString(R.string.checkout_generic_error);
                }

                trackDecidirPostResultRejectedEvent(errorMessage);
                finishWithError(errorMessage);
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String errorObject) {
                String errorMessage = getString(R.string.checkout_generic_error);
                trackDecidirPostResultRejectedEvent(errorMessage);
                finishWithError(errorMessage);
            }
        });
    }

    private void trackDecidirPostResultRejectedEvent(@NonNull String errorMessage) {
        trackEvent(new TrackingEvent("Checkout", "DecidirPostResult", errorMessage));
    }

    /**
     * Returns the message to the caller under RESULT_DATA_DECIDIR_ERROR with RESULT_DECIDIR_ERROR,
     * then closes.
     */
    private void finishWithError(@NonNull String message) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_DATA_DECIDIR_ERROR, message);
        setResult(RESULT_DECIDIR_ERROR, intent);
        finish();
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "CheckoutDecidir";
    }

    @Nullable
    @Override
    protected String getSubtitle() {
        return getString(R.string.checkout_finish_purchase_subtitle);
    }

    @Nullable
    @Override
    public ViewGroup getAnimationRootView() {
        return mAnimationRoot;
    }

    //////////////////////////////////////////////////////////////////////////
    // Inner classes
    //////////////////////////////////////////////////////////////////////////
    private class DecidirWebViewClient extends WebViewClient {

        /**
         * Matched as case-insensitive substrings of each URL that starts loading.
         */
        private static final String PURCHASE_ACCEPTED_URL = "carrito/compra/pagada";
        private static final String PURCHASE_REJECTED_URL = "carrito/compra/rechazada";

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.e(LOG_TAG, "Ssl error loading Decidir web");
            // Cancelling refuses the page load, and the step ends with the generic error.
            handler.cancel();
            finishWithError(getString(R.string.checkout_generic_error));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Resource and HTTP errors are only logged; the page flow continues and is still
            // judged by the URLs that follow.
            Logger.e(LOG_TAG, "Error loading Decidir web - onReceivedError");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Logger.e(LOG_TAG, "Error loading Decidir web  - onReceivedHttpError");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, including intermediate ones.
            setupResult(view);
            showContentView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoadingContentView();
            // Checked when a load starts, so the outcome is acted on before the result page
            // renders. A URL containing both paths counts as accepted.
            if (StringUtils.containsIgnoreCase(url, PURCHASE_ACCEPTED_URL)) {
                didAcceptPurchase();
            } else if (StringUtils.containsIgnoreCase(url, PURCHASE_REJECTED_URL)) {
                didRejectPurchase();
            }
        }

        private void setupResult(WebView view) {
            // The script removes the element with id header and clears the class of the first
            // content and security-code-help elements. If the header element is absent,
            // getElementById returns null, the first statement throws, and the remaining
            // statements do not run.
            view.loadUrl("javascript:(function() { var elem = document.getElementById('header'); elem.parentNode.removeChild(elem); document.getElementsByClassName('content')[0].className=\"\";document.getElementsByClassName('security-code-help')[0].className=\"\";})()");
        }
    }

}
