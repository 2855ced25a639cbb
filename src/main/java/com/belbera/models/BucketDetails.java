/*
 * Parcelable holder of a bucket's id, name and code. The parcel constructor must read the strings
 * in the same order that writeToParcel writes them.
 */
package com.belbera.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A menu bucket (section of the app), identified by its code.
 */
public class BucketDetails implements Parcelable {
    public String _id;
    public String name;
    public String code;

    public BucketDetails() {
    }

    /**
     * The read order must match writeToParcel: _id, then name, then code. Reordering either side
     * mixes up the fields.
     */
    protected BucketDetails(Parcel in) {
        _id = in.readString();
        name = in.readString();
        code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the object from a parcel.
     */
    public static final Creator<BucketDetails> CREATOR = new Creator<BucketDetails>() {
        @Override
        public BucketDetails createFromParcel(Parcel in) {
            return new BucketDetails(in);
        }

        @Override
        public BucketDetails[] newArray(int size) {
            return new BucketDetails[size];
        }
    };
}
