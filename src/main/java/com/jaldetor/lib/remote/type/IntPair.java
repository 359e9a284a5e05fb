/*
 * Carries two ints across Android Parcel boundaries via Parcelable: writeToParcel writes first and
 * then second, and CREATOR rebuilds an instance through the Parcel constructor, which reads them
 * back in that same order.
 */
package com.jaldetor.lib.remote.type;

import android.os.Parcel;
import android.os.Parcelable;

public class IntPair implements Parcelable {
    public int first;

    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Must read in the order writeToParcel wrote, or the two fields would silently swap.
     */
    public IntPair(Parcel source) {
        first = source.readInt();
        second = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(first);
        parcel.writeInt(second);
    }

    public static final Parcelable.Creator<IntPair> CREATOR
            = new Parcelable.Creator<IntPair>() {
        @Override
        public IntPair createFromParcel(Parcel parcel) {
            return new IntPair(parcel);
        }

        @Override
        public IntPair[] newArray(int size) {
            return new IntPair[size];
        }
    };
}
