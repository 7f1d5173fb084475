/*
 * Rebuilds Country objects from a Parcel and creates arrays of them for Android's Parcelable
 * mechanism.
 */
package com.pelroria.meteoservislib.location;

import android.os.Parcel;
import android.os.Parcelable;

final class CountryCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new Country(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Country[size];
	}

}
