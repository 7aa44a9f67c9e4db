/*
 * Checks and formats phone numbers given as separate area code and number strings, using
 * libphonenumber. The two public methods differ only in output style, and both go through the
 * private formatter. That formatter checks that the number is present and that both parts are
 * numeric, joins the two parts, parses the result with "AR" as the default region, and returns
 * formatted text only if the library judges the number valid. Every failure gives null, and only
 * parse errors are logged.
 */
package com.pellenia.pellenia.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneUtils {
    private PhoneUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }
    private static final String LOG_TAG = "PhoneUtils";
    /**
     * Format a phone to be checkout friendly
     * @return formated phone or null if not valid
     */
    @Nullable
    public static String checkoutPhone(@Nullable String areaCode, @Nullable String phoneNumber) {

        return pelleniaFormatedPhone(areaCode, phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * Devuelve el telefono en formato nacional
     * @return formato nacional o null si no es valido
     */
    @Nullable
    public static String nationalPhone(@Nullable String areaCode, @Nullable String phoneNumber) {
        return pelleniaFormatedPhone(areaCode, phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL );
    }

    /**
     * Recibe el código de area y el nro de teléfono,
     * los combina y los formatea segun el formato que se provea
     */
    @Nullable
    private static String pelleniaFormatedPhone(@Nullable String areaCode,
                                                 @Nullable String phoneNumber,
                                                 PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat) {
        String pelleniaPhone = null;
        // These checks run before any parsing: an empty number is rejected at once, and a part
        // that StringUtils.isNotNumeric flags also gives null without reaching libphonenumber.
        boolean validPhoneNumber = !StringUtils.isEmpty(phoneNumber)
                                && !StringUtils.isNotNumeric(areaCode)
                                && !StringUtils.isNotNumeric(phoneNumber);
        if (validPhoneNumber) {
            // The area code and number are joined with no separator; for example, "11" and
            // "12345678" become "1112345678".
            String phone = joinPhoneComponents(areaCode, phoneNumber);

            pelleniaPhone = parsePelleniaPhone(phone, phoneNumberFormat);
        }
        return pelleniaPhone;
    }

    @Nullable
    private static String parsePelleniaPhone(String phone, PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // With a default region, a number without a country prefix is read as a national
            // number of that region, while a number starting with + keeps its own country.
            Phonenumber.PhoneNumber pelleniaPhone = phoneUtil.parse(phone, "AR");
            // A number that parses but is not valid returns null without being logged.
            if (phoneUtil.isValidNumber(pelleniaPhone)) {
                return phoneUtil.format(pelleniaPhone, phoneNumberFormat);
            }
        } catch (NumberParseException e) {
            Logger.e(LOG_TAG,"Pellenia Phone could not be formatted "+e.getMessage());
        }

        return null;

    }

    @NonNull
    private static String joinPhoneComponents(@Nullable String areaCode, @NonNull String phoneNumber) {
        StringBuilder builder = new StringBuilder();
        if (StringUtils.isNotEmpty(areaCode)) {
            builder.append(areaCode);
        }
        builder.append(phoneNumber);
        return builder.toString();
    }


}
