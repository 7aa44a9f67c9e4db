/*
 * Formats an Address as one readable line: street and number with optional floor and apartment,
 * then city and postal code, then cross streets, then an optional phone. Each private helper
 * appends its part to a shared StringBuilder, so the call order in readableAddress fixes the order
 * of the parts.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.PhoneUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.List;

public class AddressUtils {
    @Nullable
    public static String readableAddress(@Nullable Address address, @Nullable String storesCity) {
        return readableAddress(address, storesCity, true);
    }

    @Nullable
    public static String readableAddress(Address address, String storesCity, boolean withPhone) {
        String formattedAddress = null;
        if (address != null) {
            StringBuilder sb = new StringBuilder();
            addAddress(address, sb);
            addLocation(storesCity, address, sb);
            addStreetsBetween(address, sb);
            if (withPhone) {
                addPhone(address.getPhoneArea(), address.getPhoneNumber(), sb, true);
            }
            formattedAddress = sb.toString();
        }
        return formattedAddress;
    }

    @Nullable
    public static String readablePhone(@Nullable Address address) {
        String formattedPhone = null;
        if (address != null) {
            StringBuilder sb = new StringBuilder();
            addPhone(address.getPhoneArea(), address.getPhoneNumber(), sb, false);
            formattedPhone = sb.toString();
        }
        return formattedPhone;
    }

    private static void addPhone(@Nullable String phoneArea, @Nullable String phoneNumber,
                                 @NonNull StringBuilder sb, boolean withDotSeparator) {
        String phone = PhoneUtils.nationalPhone(phoneArea, phoneNumber);
        if (phone != null) {
            if (withDotSeparator) { sb.append(". "); }
            sb.append("Tel: ").append(phone);
        }
    }

    /**
     * Appends ". Entre A y B" for two cross streets, ". Esquina A" for one, and nothing for none.
     */
    private static void addStreetsBetween(@NonNull Address address, @NonNull StringBuilder sb) {
        List<String> streets = address.getBetween();
        if (streets.size() == 2) {
            sb.append(". Entre ")
                    .append(streets.get(0))
                    .append(" y ")
                    .append(streets.get(1));
        }
        if (streets.size() == 1) {
            sb.append(". Esquina ").append(streets.get(0));
        }
    }

    private static void addLocation(@Nullable String storesCity,
                                    @NonNull Address address, @NonNull StringBuilder sb) {
        // A non-null storesCity overrides the address's own location even when it is empty, and
        // then no city is printed. The ", " separator appears only when both a city and a postal
        // code are present.
        String city = storesCity != null ? storesCity : address.getLocation();
        boolean hasCity = StringUtils.isNotEmpty(city);
        boolean hasZip = StringUtils.isNotEmpty(address.getPostalCode());
        if (hasCity) { sb.append(city); }
        if (hasCity && hasZip) { sb.append(", "); }
        if (hasZip) { sb.append("CP: ").append(address.getPostalCode()); }
    }

    private static void addAddress(@NonNull Address address, @NonNull StringBuilder sb) {
        sb.append(address.getStreet())
                .append(" ")
                .append(address.getNumber());
        boolean hasApartment = StringUtils.isNotEmpty(address.getApartment());
        boolean hasFloor = StringUtils.isNotEmpty(address.getFloor());
        // Floor comes before apartment. A single " - " introduces them, and a space separates them
        // only when both exist; for example, floor "2" alone gives "Mitre 123 - 2, ".
        if (hasApartment || hasFloor) { sb.append(" - "); }
        if (hasFloor) { sb.append(address.getFloor()); }
        if (hasFloor && hasApartment) { sb.append(" "); }
        if (hasApartment) { sb.append(address.getApartment()); }
        sb.append(", ");
    }
}
