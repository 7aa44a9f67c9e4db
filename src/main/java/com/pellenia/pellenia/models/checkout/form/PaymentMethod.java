/*
 * Collects the payment choice built up over checkout steps: card description, bank with its id,
 * and installments with total amount and surcharge. It also keeps a cached PaymentsTree and the
 * dirty, completed and resetOnWizardMode flags. Each step has a setter that replaces its own group
 * of fields, and clear() empties all three groups at once. Parcel reading and writing share one
 * fixed field order that both sides must keep.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.BigDecimalUtils;
import com.pellenia.pellenia.utils.BooleanUtils;

import java.math.BigDecimal;

/**
 * This class represents a selected PaymentMethod
 * that reflects several things the user had define so far:
 *  card description
 *  bank
 *  installments
 *  and full paymentsTree
 *
 *  The dirty (boolean) flag is used to know if something was modified on some part of the
 *  structure. Setting it as true clears the paymentsTree.
 */
public class PaymentMethod implements Parcelable {

    @Nullable  private String cardDescription;
    @Nullable  private String bankDescription;
    @Nullable  private String installmentsDescription;

    /**
     * Always written together with bankDescription through setIdAndBank.
     */
    @Nullable  private Long id;
    /**
     * installments and gatewayInstallments are stored side by side. This class does not relate or
     * convert one to the other.
     */
    @Nullable  private Integer installments;
    @Nullable  private Integer gatewayInstallments;
    @Nullable  private BigDecimal totalAmount;
    @Nullable  private BigDecimal surcharge;
    private boolean dirty = false;
    private boolean completed = false;

    /**
     * Only setResetOnWizardMode turns this on. No method here turns it back off, apart from a
     * parcel restore that reads it.
     */
    private boolean resetOnWizardMode;

    @Nullable private PaymentsTree paymentsTree;

    /**
     * Setting false keeps any current tree. A tree dropped by an earlier true stays null until
     * setPaymentsTree supplies a new one.
     */
    public void setDirty(boolean dirty){
        this.dirty = dirty;
        // if it is set as dirty must clear the data structure
        if (dirty) this.paymentsTree = null;
    }

    public boolean isDirty() {
        return dirty;
    }

    public PaymentMethod(){}

    /**
     * Reads in writeToParcel's order: reset flag byte, three strings, five boxed values (id,
     * installments, gatewayInstallments, totalAmount, surcharge), dirty byte, tree, completed.
     * Each readValue cast must match the type written at that position.
     */
    public PaymentMethod(Parcel in) {
        resetOnWizardMode = BooleanUtils.fromParcelableValue(in.readByte());
        cardDescription = in.readString();
        bankDescription = in.readString();
        installmentsDescription = in.readString();
        id = (Long) in.readValue(Long.class.getClassLoader());
        installments = (Integer) in.readValue(Integer.class.getClassLoader());
        gatewayInstallments = (Integer) in.readValue(Integer.class.getClassLoader());
        // Parcel.writeValue stores BigDecimal as a Serializable, and this reads it back the same
        // way.
        totalAmount = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        surcharge = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        dirty = BooleanUtils.fromParcelableValue(in.readByte());
        paymentsTree = in.readParcelable(PaymentsTree.class.getClassLoader());
        completed = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(BooleanUtils.asParcelableValue(resetOnWizardMode));
        dest.writeString(cardDescription);
        dest.writeString(bankDescription);
        dest.writeString(installmentsDescription);
        dest.writeValue(id);
        dest.writeValue(installments);
        dest.writeValue(gatewayInstallments);
        dest.writeValue(totalAmount);
        dest.writeValue(surcharge);
        dest.writeByte(BooleanUtils.asParcelableValue(dirty));
        // The caller's flags are passed on to the nested tree, while the other models here pass 0.
        dest.writeParcelable(paymentsTree, flags);
        dest.writeValue(completed);
    }

    /**
     * Annotated non-null through BigDecimalUtils.safeBigDecimal, even after clearInstallments has
     * set the field to null.
     */
    @NonNull
    public BigDecimal getTotalAmount() {
        return BigDecimalUtils.safeBigDecimal(totalAmount);
    }

    @NonNull
    public BigDecimal getSurcharge() {
        return BigDecimalUtils.safeBigDecimal(surcharge);
    }

    @Nullable
    public String getCardDescription() {
        return cardDescription;
    }

    public void setCardDescription(@Nullable String cardDescription) {
        this.cardDescription = cardDescription;
    }

    public void clearCardDescription() {
        setCardDescription(null);
    }

    public void setIdAndBank(@Nullable Long id, @Nullable String bankDescription) {
        this.id = id;
        this.bankDescription = bankDescription;
    }

    public void clearIdAndBank() {
        setIdAndBank(null, null);
    }

    /**
     * All five installment values are replaced in one call, so the amounts cannot keep values from
     * an earlier installment choice.
     */
    public void setInstallments(@Nullable Integer installments, @Nullable Integer gatewayInstallments,
                                @Nullable String installmentsDescription,
                                @Nullable BigDecimal totalAmount, @Nullable BigDecimal surcharge) {
        this.installments = installments;
        this.gatewayInstallments = gatewayInstallments;
        this.installmentsDescription = installmentsDescription;
        this.totalAmount = totalAmount;
        this.surcharge = surcharge;
    }

    public void clearInstallments() {
        setInstallments(null, null, null, null, null);
    }

    /**
     * Empties the card, bank and installment groups only. The dirty, completed and
     * resetOnWizardMode flags and the paymentsTree stay as they were; setDirty(true) is what drops
     * the tree.
     */
    public void clear() {
        clearCardDescription();
        clearIdAndBank();
        clearInstallments();
    }

    @Nullable
    public String getBankDescription() {
        return bankDescription;
    }

    @Nullable
    public String getInstallmentsDescription() {
        return installmentsDescription;
    }

    @Nullable
    public Long getId() {
        return id;
    }

    @Nullable
    public Integer getInstallments() {
        return installments;
    }

    @Nullable
    public Integer getGatewayInstallments() {
        return gatewayInstallments;
    }

    /**
     * Does not change the dirty flag.
     */
    public void setPaymentsTree(@Nullable PaymentsTree paymentTree){
        this.paymentsTree = paymentTree;
    }

    @Nullable
    public PaymentsTree getPaymentsTree(){
        return paymentsTree;
    }

    @Override
    public String toString() {
        return "PaymentMethod{" +
                "cardDescription='" + cardDescription + '\'' +
                ", bankDescription='" + bankDescription + '\'' +
                ", installmentsDescription='" + installmentsDescription + '\'' +
                ", id=" + id +
                ", installments=" + installments +
                ", gatewayInstallments=" + gatewayInstallments +
                ", totalAmount=" + totalAmount +
                ", surcharge=" + surcharge +
                ", dirty=" + dirty +
                ", paymentsTree=" + paymentsTree +
                '}';
    }

    public void setResetOnWizardMode() {
        resetOnWizardMode = true;
    }

    public boolean shouldResetOnWizardMode() {
        return resetOnWizardMode;
    }

    /**
     * Raw Creator type. createFromParcel delegates to the public Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
