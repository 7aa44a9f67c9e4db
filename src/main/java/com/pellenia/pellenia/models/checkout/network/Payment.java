/*
 * Holds a checkout payment request as a mutable set of optional values: the payer's identity and
 * contact data, billing address, fulfillment choice with its pickup or delivery details, coupon,
 * payment method, installment counts, total and cart items. A caller builds it with the
 * no-argument constructor and then calls whichever setters apply, in any order, and fields never
 * set stay null. Two setters take enums and keep only their string form. The platform value is
 * fixed at construction and has no setter.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class Payment {

    @Nullable
    private String firstName;
    @Nullable
    private String lastName;
    @Nullable
    private String email;
    @Nullable
    private String phone;
    @Nullable
    private String idType;
    @Nullable
    private String idValue;
    @Nullable
    private String gender;
    @Nullable
    private Date birthDay;
    @Nullable
    private Address billingAddress;
    @Nullable
    private String fulfillmentType;
    @Nullable
    private Integer fulfillmentCityId;
    @Nullable
    private SelectedPickup pickup;
    @Nullable
    private SelectedShipping delivery;
    @Nullable
    private String couponId;
    @Nullable
    private Integer paymentMethodId;
    @Nullable
    private Integer installments;
    @Nullable
    private Integer gatewayInstallments;
    @Nullable
    private BigDecimal totalAmount;
    @Nullable
    private List<SimpleCartItem> itemsMetadata;
    /**
     * Final with an initializer and no setter, so every Payment carries the same platform string,
     * and toString prints it too.
     */
    @NonNull
    private final String sourcePlatform =  "ANDROID";

    /**
     * Sets nothing, so every nullable field starts as null until its setter runs; only
     * sourcePlatform has a value from the start.
     */
    public Payment() {
    }

    public void setFirstName(@Nullable String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(@Nullable String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(@Nullable String email) {
        this.email = email;
    }

    public void setPhone(@Nullable String phone) {
        this.phone = phone;
    }

    public void setIdType(@Nullable String idType) {
        this.idType = idType;
    }

    public void setIdValue(@Nullable String idValue) {
        this.idValue = idValue;
    }

    public void setGender(@NonNull GenderType gender) {
        this.gender = gender.toString();
    }

    public void setBirthDay(@Nullable Date birthDay) {
        this.birthDay = birthDay;
    }

    public void setBillingAddress(@Nullable Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    /**
     * Same pattern as setGender: only the enum's string form is kept, and a null argument fails at
     * the toString() call.
     */
    public void setFulfillmentType(@NonNull FulfillmentType fulfillmentType) {
        this.fulfillmentType = fulfillmentType.toString();
    }

    public void setFulfillmentCityId(@Nullable Integer fulfillmentCityId) {
        this.fulfillmentCityId = fulfillmentCityId;
    }

    public void setPickup(@Nullable SelectedPickup pickup) {
        this.pickup = pickup;
    }

    public void setDelivery(@Nullable SelectedShipping delivery) {
        this.delivery = delivery;
    }

    public void setCouponId(@Nullable String couponId) {
        this.couponId = couponId;
    }

    public void setPaymentMethodId(@Nullable Integer paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public void setInstallments(@Nullable Integer installments) {
        this.installments = installments;
    }

    public void setGatewayInstallments(@Nullable Integer gatewayInstallments) {
        this.gatewayInstallments = gatewayInstallments;
    }

    public void setTotalAmount(@Nullable BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up in this Payment.
     */
    public void setItemsMetadata(@Nullable List<SimpleCartItem> itemsMetadata) {
        this.itemsMetadata = itemsMetadata;
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getIdType() {
        return idType;
    }

    @Nullable
    public String getIdValue() {
        return idValue;
    }

    @Nullable
    public String getGender() {
        return gender;
    }

    @Nullable
    public Date getBirthDay() {
        return birthDay;
    }

    @Nullable
    public Address getBillingAddress() {
        return billingAddress;
    }

    @Nullable
    public String getFulfillmentType() {
        return fulfillmentType;
    }

    @Nullable
    public Integer getFulfillmentCityId() {
        return fulfillmentCityId;
    }

    @Nullable
    public SelectedPickup getPickup() {
        return pickup;
    }

    @Nullable
    public SelectedShipping getDelivery() {
        return delivery;
    }

    @Nullable
    public String getCouponId() {
        return couponId;
    }

    @Nullable
    public Integer getPaymentMethodId() {
        return paymentMethodId;
    }

    @Nullable
    public Integer getInstallments() {
        return installments;
    }

    @Nullable
    public Integer getGatewayInstallments() {
        return gatewayInstallments;
    }

    @Nullable
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * Annotated non-null although the field may be null; CollectionUtils.safeList stands between
     * the two, so read items here when setItemsMetadata may not have run.
     */
    @NonNull
    public List<SimpleCartItem> getItemsMetadata() {
        return CollectionUtils.safeList(itemsMetadata);
    }

    @NonNull
    public String getSourcePlatform() {
        return sourcePlatform;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order; String fields are wrapped in single quotes,
        // numbers, dates, nested objects and the list use their own toString, and null values
        // print as the word null. It reads the itemsMetadata field directly, so an unset list
        // shows as null here even though getItemsMetadata is annotated non-null.
        return "Payment{" +
            "firstName='" + firstName + '\'' +
            ", lastName='" + lastName + '\'' +
            ", email='" + email + '\'' +
            ", phone='" + phone + '\'' +
            ", idType='" + idType + '\'' +
            ", idValue='" + idValue + '\'' +
            ", gender='" + gender + '\'' +
            ", birthDay=" + birthDay +
            ", billingAddress=" + billingAddress +
            ", fulfillmentType='" + fulfillmentType + '\'' +
            ", fulfillmentCityId=" + fulfillmentCityId +
            ", pickup=" + pickup +
            ", delivery=" + delivery +
            ", couponId='" + couponId + '\'' +
            ", paymentMethodId=" + paymentMethodId +
            ", installments=" + installments +
            ", gatewayInstallments=" + gatewayInstallments +
            ", totalAmount=" + totalAmount +
            ", itemsMetadata=" + itemsMetadata +
            ", sourcePlatform='" + sourcePlatform + '\'' +
            '}';
    }
}
