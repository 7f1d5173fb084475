package com.pelroria.meteoservislib.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the city list: its code (e.g. "CZ") and its name.
 */
public final class Country implements Parcelable {
	/**
	 * Rebuilds a Country from a parcel written by writeToParcel.
	 */
	public static final Parcelable.Creator CREATOR = new CountryCreator();

	public String code;
	public String name;

	public Country(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them; the byte only tells this
	 * constructor apart.
	 */
	Country(Parcel source, byte unused) {
		// Must read in the same order as writeToParcel, code then name; change both together.
		this.code = source.readString();
		this.name = source.readString();
	}

	@Override
	public final int describeContents() {
		// 0: the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
	}
}
