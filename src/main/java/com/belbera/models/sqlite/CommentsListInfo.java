/*
 * Carries one comment between screens as a Parcelable, with its content id, its author's name and
 * picture, and its relative age. The Parcel constructor and writeToParcel handle the same seven
 * strings in the same order, and CREATOR lets the platform rebuild the object on the receiving
 * side.
 */
package com.belbera.models.sqlite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parent comment handed to the replies screen as "CHAT_OBJECT".
 */
public class CommentsListInfo implements Parcelable {
    public String contentId;
    public String _id;
    public String comment;
    public String type;
    public String date_diff_for_human;
    public String first_name;
    public String picture;

    public CommentsListInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; a new field has to be added at the same
     * place in both methods.
     */
    protected CommentsListInfo(Parcel in) {
        contentId = in.readString();
        _id = in.readString();
        comment = in.readString();
        type = in.readString();
        date_diff_for_human = in.readString();
        first_name = in.readString();
        picture = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        dest.writeString(_id);
        dest.writeString(comment);
        dest.writeString(type);
        dest.writeString(date_diff_for_human);
        dest.writeString(first_name);
        dest.writeString(picture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this; the platform calls it to rebuild objects, or arrays of them, from a
     * Parcel.
     */
    public static final Creator<CommentsListInfo> CREATOR = new Creator<CommentsListInfo>() {
        @Override
        public CommentsListInfo createFromParcel(Parcel in) {
            return new CommentsListInfo(in);
        }

        @Override
        public CommentsListInfo[] newArray(int size) {
            return new CommentsListInfo[size];
        }
    };
}
