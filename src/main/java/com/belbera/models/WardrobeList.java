/*
 * Parcelable model of a wardrobe item or an order, with three nested Parcelable classes: Media,
 * Product and DeliveryInfo. Each class writes its fields in one fixed order and reads them back in
 * the same order through its parcel constructor. Lists of Media use typed-list calls with
 * Media.CREATOR. Product and DeliveryInfo are nested through writeParcelable and readParcelable
 * with their own class loaders. Changing a field means changing the write, the read and their
 * order together in that class.
 */
package com.belbera.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A wardrobe item, or an order of one (then product and delivery_info are set). A null _id marks
 * the paging footer.
 */
public class WardrobeList implements Parcelable {
    public String _id;
    public String name;
    public String coins;
    /**
     * The stock flag is held as text.
     */
    public String outofstock;
    public String description;
    /**
     * Photos and videos of the item itself; an order carries them inside product instead.
     */
    public List<Media> media;
    public Product product;
    public String created_at;
    public DeliveryInfo delivery_info;

    public WardrobeList() {
    }

    /**
     * The reads follow writeToParcel exactly: five strings, media, product, created_at,
     * delivery_info. Moving one step shifts every field after it.
     */
    protected WardrobeList(Parcel in) {
        _id = in.readString();
        name = in.readString();
        coins = in.readString();
        outofstock = in.readString();
        description = in.readString();
        // createTypedArrayList rebuilds each element through Media.CREATOR; it pairs with
        // writeTypedList.
        media = in.createTypedArrayList(Media.CREATOR);
        // The class loader lets readParcelable find Product's CREATOR. The same holds for
        // DeliveryInfo below.
        product = in.readParcelable(Product.class.getClassLoader());
        created_at = in.readString();
        delivery_info = in.readParcelable(DeliveryInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(coins);
        dest.writeString(outofstock);
        dest.writeString(description);
        // A typed list writes only the fields of each element, with no class name, so the reader
        // must supply Media.CREATOR.
        dest.writeTypedList(media);
        dest.writeParcelable(product, flags);
        dest.writeString(created_at);
        dest.writeParcelable(delivery_info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild items, and arrays of them, from a parcel.
     */
    public static final Creator<WardrobeList> CREATOR = new Creator<WardrobeList>() {
        @Override
        public WardrobeList createFromParcel(Parcel in) {
            return new WardrobeList(in);
        }

        @Override
        public WardrobeList[] newArray(int size) {
            return new WardrobeList[size];
        }
    };

    /**
     * A photo or video of an item; cover is the video's still.
     */
    public static class Media implements Parcelable {
        public String type;
        public String url;
        public String cover;

        public Media() {
        }

        /**
         * The read order matches writeToParcel: type, url, cover.
         */
        protected Media(Parcel in) {
            type = in.readString();
            url = in.readString();
            cover = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(url);
            dest.writeString(cover);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Media.CREATOR is also used directly by the typed-list reads of WardrobeList and Product.
         */
        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel in) {
                return new Media(in);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };
    }

    /**
     * The item an order is for.
     */
    public static class Product implements Parcelable {
        public String name;
        public List<Media> media;

        public Product() {
        }

        /**
         * The name comes first, then the media list, as writeToParcel writes them.
         */
        protected Product(Parcel in) {
            name = in.readString();
            media = in.createTypedArrayList(Media.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeTypedList(media);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Found through Product's class loader when the outer item reads its product.
         */
        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };
    }

    /**
     * Holds only the delivery status of an order, as text, and parcels that single string.
     */
    public static class DeliveryInfo implements Parcelable {
        public String delivery_status;

        public DeliveryInfo() {
        }

        /**
         * A single string is read, matching the single write below.
         */
        protected DeliveryInfo(Parcel in) {
            delivery_status = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(delivery_status);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Found through DeliveryInfo's class loader when the outer item reads delivery_info.
         */
        public static final Creator<DeliveryInfo> CREATOR = new Creator<DeliveryInfo>() {
            @Override
            public DeliveryInfo createFromParcel(Parcel in) {
                return new DeliveryInfo(in);
            }

            @Override
            public DeliveryInfo[] newArray(int size) {
                return new DeliveryInfo[size];
            }
        };
    }
}
