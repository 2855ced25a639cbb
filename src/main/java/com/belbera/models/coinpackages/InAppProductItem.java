/*
 * Holds a coin package as a Parcelable: the id, the price text and the coin count go through a
 * Parcel in the fixed order id, price, coins, and CREATOR rebuilds them with the Parcel
 * constructor.
 */
package com.belbera.models.coinpackages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coin package; price carries a currency prefix, e.g. "INR 99".
 */
public class InAppProductItem implements Parcelable {
    public String packageId;
    public String price;
    public int coins;

    /**
     * The empty constructor leaves both strings null and coins at 0.
     */
    public InAppProductItem() {
    }

    /**
     * Reads must follow writeToParcel's order; swapping the two reads would silently mix up id and
     * price.
     */
    protected InAppProductItem(Parcel in) {
        packageId = in.readString();
        price = in.readString();
        coins = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageId);
        dest.writeString(price);
        dest.writeInt(coins);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InAppProductItem> CREATOR = new Creator<InAppProductItem>() {
        @Override
        public InAppProductItem createFromParcel(Parcel in) {
            return new InAppProductItem(in);
        }

        @Override
        public InAppProductItem[] newArray(int size) {
            return new InAppProductItem[size];
        }
    };
}
