/*
 * Backs a card picker with a list of CardAndPaymentMethods and an optional selected entry. Each
 * card's icon comes from a static table keyed by the upper-cased card name, with a default
 * drawable as fallback. showCardImage fetches a remote image instead only when that fallback is
 * hit and the card carries an image URL. The selection decides what is visible: while it is null
 * the list and separator show, and once it is set only the selected card shows. Position lookups
 * first rematch the selection to the listed instance by id.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.ProductResource;
import com.pellenia.pellenia.models.checkout.network.Card;
import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.network.ImageRequest;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardsDrawer implements CardsDrawable {
    private static final String LOG_TAG = "CardsDrawer";

    /**
     * Keys are upper-case card names, the form getCardImageDrawable normalises to. The map is
     * wrapped unmodifiable, so the table cannot change after class initialisation.
     */
    private static final Map<String, Integer> CARDS_MAP;

    static {
        Map<String, Integer> map = new HashMap<>();
        map.put("AMERICAN EXPRESS", R.drawable.ic_cc_amex);
        map.put("CABAL", R.drawable.ic_cc_cabal);
        map.put("DINERS", R.drawable.ic_cc_diners);
        map.put("CREDITO PROPIO", R.drawable.ic_cc_garba);
        map.put("CREDITO PROPIO COMPUMUNDO", R.drawable.ic_cc_compu);
        map.put("NATIVA MASTERCARD", R.drawable.ic_cc_masnat);
        map.put("MASTERCARD", R.drawable.ic_cc_master);
        map.put("NARANJA", R.drawable.ic_cc_naranja);
        map.put("NATIVA", R.drawable.ic_cc_nativa);
        map.put("TARJETA SHOPPING", R.drawable.ic_cc_shop);
        map.put("VISA", R.drawable.ic_cc_visa);
        CARDS_MAP = Collections.unmodifiableMap(map);
    }

    @NonNull
    private final List<CardAndPaymentMethods> cardAndPaymentMethodsList;

    @Nullable
    private CardAndPaymentMethods selectedCard;

    public CardsDrawer(@NonNull List<CardAndPaymentMethods> cardAndPaymentMethodsList) {
        this.cardAndPaymentMethodsList = cardAndPaymentMethodsList;
    }

    @Override
    @NonNull
    public List<CardAndPaymentMethods> getCardAndPaymentMethodsList() {
        return cardAndPaymentMethodsList;
    }

    @Override
    @NonNull
    public CardAndPaymentMethods getCardAndPaymentMethods(int index) {
        return cardAndPaymentMethodsList.get(index);
    }

    @Override
    @Nullable
    public Card getCard(int index) {
        return getCardAndPaymentMethods(index).getCard();
    }

    @Override
    @Nullable
    public String getCardTitle(int index) {
        Card card = getCard(index);
        if (card != null) {
            return card.getName();
        }
        return null;
    }

    /**
     * Upper-cases the card name before the lookup, so a name stored in any letter case finds its
     * key. A null or empty name, or a name not in the table, yields the default drawable.
     */
    @Override
    public int getCardImageDrawable(int index) {
        String cardName = getCardTitle(index);
        if (StringUtils.isNotEmpty(cardName)) {
            cardName = cardName.toUpperCase();
            if (CARDS_MAP.containsKey(cardName)) {
                return CARDS_MAP.get(cardName);
            }
        }
        return getDefaultCardImageDrawable();
    }

    @Override
    public int getDefaultCardImageDrawable() {
        return R.drawable.ic_cc_default;
    }

    @Override
    @Nullable
    public ProductResource getRemoteCardImage(int index) {
        Card card = getCard(index);
        if (card != null) {
            return card.getImage();
        } else {
            return null;
        }
    }

    @Override
    public int getQuantity() {
        if (CollectionUtils.isNotEmpty(cardAndPaymentMethodsList)) {
            return cardAndPaymentMethodsList.size();
        } else {
            return 0;
        }
    }

    /**
     * True only when the local lookup fell back to the default drawable and the card has an image
     * with a non-null URL. A negative index returns false before any list access, but an index
     * past the end still throws from the list.
     */
    @Override
    public boolean shouldLoadRemoteCardImage(int index) {
        boolean shouldLoad = false;
        if (index >= 0) {
            Card card = getCard(index);
            if (card != null) {
                ProductResource image = card.getImage();
                shouldLoad = getCardImageDrawable(index) == getDefaultCardImageDrawable() && image != null && image.getUrl() != null;
            }
        }
        return shouldLoad;
    }

    @Override
    public boolean shouldShowCardAndPaymentMethodsList() {
        return CollectionUtils.isNotEmpty(cardAndPaymentMethodsList) && selectedCard == null;
    }

    @Override
    public boolean shouldShowSelectedCard() {
        return selectedCard != null;
    }

    @Override
    public void setSelectedCard(@Nullable CardAndPaymentMethods selectedCard) {
        this.selectedCard = selectedCard;
    }

    /**
     * List.contains uses equals, so a selection set from elsewhere may not be found directly. The
     * listed entry with the same id is swapped in first. With no match by id, or with no
     * selection, the result is -1.
     */
    @Override
    public int getSelectedCardPosition() {
        if (selectedCard != null) {
            updateSelectedCardInstanceIfNeeded();
            if (getCardAndPaymentMethodsList().contains(selectedCard)) {
                return getCardAndPaymentMethodsList().indexOf(selectedCard);
            }
        }
        return -1;
    }

    @Override
    public boolean shouldShowSeparator() {
        return this.selectedCard == null;
    }

    /**
     * The remote branch also logs an exception entry naming the card, since no bundled icon
     * matched it. Otherwise the bundled or default drawable is set as the background.
     */
    @Override
    public void showCardImage(Context context, ImageView ivCard, int index) {
        if (shouldLoadRemoteCardImage(index)) {
            ProductResource remoteCardImage = getRemoteCardImage(index);
            setBackgroundResourceWithRemoteImage(context, ivCard, remoteCardImage);
            Logger.exception(LOG_TAG, "Image is missing for card: " + getCardTitle(index));
        } else {
            ivCard.setBackgroundResource(getCardImageDrawable(index));
        }
    }

    /**
     * Does nothing for an empty URL, which leaves the view's background as it was. Otherwise the
     * default card drawable serves as the placeholder while the request runs.
     */
    private void setBackgroundResourceWithRemoteImage(Context context, @NonNull ImageView ivCard, @NonNull ProductResource remoteCardImage) {
        String url = remoteCardImage.getUrl();
        if (StringUtils.isNotEmpty(url)) {
            new ImageRequest(context, url, ivCard)
                .placeHolderResourceId(getDefaultCardImageDrawable())
                .widthInDps(65, remoteCardImage.getMaxWidth())
                .execute();
        }
    }

    /**
     * Replaces the selection only when a listed entry has the same id. An unmatched selection is
     * kept, and getSelectedCardPosition then reports -1.
     */
    private void updateSelectedCardInstanceIfNeeded() {
        if (!getCardAndPaymentMethodsList().contains(selectedCard)) {
            CardAndPaymentMethods listedCard = findSelectedCardInstance();
            if (listedCard != null) {
                selectedCard = listedCard;
            }
        }
    }

    @Nullable
    private CardAndPaymentMethods findSelectedCardInstance() {
        return CollectionUtils.findFirstThatMatches(getCardAndPaymentMethodsList(), new CollectionUtils.Finder<CardAndPaymentMethods>() {
            @Override
            public boolean find(CardAndPaymentMethods cardAndPaymentMethods) {
                return selectedCard != null && cardAndPaymentMethods.getId().equals(selectedCard.getId());
            }
        });
    }

}
