/*
 * Parcelable response, so it can travel in an Intent or Bundle. The nested Data is Parcelable too
 * and is written with writeParcelable. In both classes the read order must match the write order,
 * field by field. Data carries the balance and the order id as strings.
 */
package com.belbera.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Response of a private video call request, handed on as "apiResponse".
 */
public class RequestPrivateCallModel implements Parcelable {
    public int status_code;
    public boolean error;
    public List<String> error_messages;
    public String message;
    public Data data;

    public RequestPrivateCallModel() {
    }

    protected RequestPrivateCallModel(Parcel in) {
        status_code = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        error = in.readByte() != 0;
        // createStringArrayList is the reading counterpart of writeStringList below.
        error_messages = in.createStringArrayList();
        message = in.readString();
        // Data's class loader lets readParcelable find Data's CREATOR.
        data = in.readParcelable(Data.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status_code);
        dest.writeByte((byte) (error ? 1 : 0));
        dest.writeStringList(error_messages);
        dest.writeString(message);
        // Data is written last, matching the last read in the parcel constructor.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild this response, and arrays of it, from a parcel.
     */
    public static final Creator<RequestPrivateCallModel> CREATOR = new Creator<RequestPrivateCallModel>() {
        @Override
        public RequestPrivateCallModel createFromParcel(Parcel in) {
            return new RequestPrivateCallModel(in);
        }

        @Override
        public RequestPrivateCallModel[] newArray(int size) {
            return new RequestPrivateCallModel[size];
        }
    };

    /**
     * Wallet balance after the booking and the order (passbook) id.
     */
    public static class Data implements Parcelable {
        public String coin_after_transaction;
        public String passbook_id;

        public Data() {
        }

        /**
         * The read order matches the write order below: the balance, then passbook_id.
         */
        protected Data(Parcel in) {
            coin_after_transaction = in.readString();
            passbook_id = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(coin_after_transaction);
            dest.writeString(passbook_id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
