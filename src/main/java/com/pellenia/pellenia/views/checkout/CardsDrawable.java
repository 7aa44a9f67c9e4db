/*
 * Defines what a card-selection view asks of its model: indexed access to card-and-payment-method
 * entries, a local drawable or remote image for each card, and visibility flags that depend on
 * whether a card is selected. CardsDrawer implements it over a list it is given and one nullable
 * selection.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.pellenia.pellenia.models.ProductResource;
import com.pellenia.pellenia.models.checkout.network.Card;
import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;

import java.util.List;

public interface CardsDrawable {
    @NonNull
    List<CardAndPaymentMethods> getCardAndPaymentMethodsList();

    @Nullable
    CardAndPaymentMethods getCardAndPaymentMethods(int index);

    @Nullable
    Card getCard(int index);

    @Nullable
    String getCardTitle(int index);

    @DrawableRes
    int getCardImageDrawable(int index);

    @DrawableRes
    int getDefaultCardImageDrawable();

    @Nullable
    ProductResource getRemoteCardImage(int index);

    int getQuantity();

    boolean shouldShowCardAndPaymentMethodsList();

    boolean shouldShowSeparator();

    boolean shouldShowSelectedCard();

    /**
     * CardsDrawer answers -1 when there is no selection or the selection matches no listed entry.
     */
    int getSelectedCardPosition();

    void setSelectedCard(@Nullable CardAndPaymentMethods selectedCard);

    boolean shouldLoadRemoteCardImage(int index);

    void showCardImage(Context context, ImageView ivCard, int index);
}
