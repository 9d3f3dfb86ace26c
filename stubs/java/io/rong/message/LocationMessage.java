// Stand-in for the RongCloud IM SDK's LocationMessage (io.rong.message): a point with its place name and
// an image URI; Parcelable so it can ride in an Intent.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the RongCloud SDK's LocationMessage, which extends MessageContent and has encode and
 * getImgUri, this stub only implements Parcelable and keeps the image URI without a getter.
 */
public class LocationMessage implements Parcelable {

    private double mLat;
    private double mLng;
    private String mPoi;
    private Uri mImgUri;

    private LocationMessage(double lat, double lng, String poi, Uri imgUri) {
        mLat = lat;
        mLng = lng;
        mPoi = poi;
        mImgUri = imgUri;
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        return new LocationMessage(lat, lng, poi, imgUri);
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public String getPoi() {
        return mPoi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLat);
        dest.writeDouble(mLng);
        dest.writeString(mPoi);
        dest.writeParcelable(mImgUri, flags);
    }

    public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel source) {
            return new LocationMessage(source.readDouble(), source.readDouble(), source.readString(),
                    (Uri) source.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
}
