/*
 * Serializes any subclass to and from JSON with one shared Gson instance. writeToParcel writes the
 * runtime class name and then the JSON. CREATOR reads them in the same order, loads that class and
 * lets Gson rebuild an instance of that exact subclass.
 */
package com.solvolin.t.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Base of the server's models: JSON through Gson, and Parcelable as the class name plus its JSON, so
 * that any subclass can travel in an Intent.
 */
public class BaseModel implements Parcelable {

	private static final Gson gson = new Gson();

	public String toJson() {
		return gson.toJson(this);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getClass().getName());
		dest.writeString(toJson());
	}

	public static final Parcelable.Creator<BaseModel> CREATOR = new Parcelable.Creator<BaseModel>() {
		@Override
		public BaseModel createFromParcel(Parcel source) {
			try {
				Class<? extends BaseModel> cls = Class.forName(source.readString()).asSubclass(BaseModel.class);
				return fromJson(source.readString(), cls);
			} catch (ClassNotFoundException e) {
				// createFromParcel can't declare ClassNotFoundException, so a class name that
				// fails to load is rethrown as an unchecked exception.
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public BaseModel[] newArray(int size) {
			return new BaseModel[size];
		}
	};
}
