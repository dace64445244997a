/*
 * One typed parameter for a native page, made of a key, a data string and a dataType tag. The
 * first character of the tag picks Serializable ("1") or Parcelable ("2"), and the text after "&"
 * names the type. It is written to and read from a Parcel in key, dataType, data order.
 */
package com.soldalin.tushuo.model.web;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PageParams implements Parcelable {
	private static final String SEPARATOR = "&";
	private static final String TYPE_SERIALIZABLE = "1";
	private static final String TYPE_PARCELABLE = "2";
	@SerializedName("key")
	public String key;
	@SerializedName("dataType")
	public String dataType;
	@SerializedName("data")
	public String data;
	
	/**
	 * 是否为Serializable类型
	 * @return
	 */
	public boolean isSerializable() {
		// dataType must be non-null here and in isParcelable, or startsWith throws a
		// NullPointerException.
		return dataType.startsWith(TYPE_SERIALIZABLE);
	}
	
	public boolean isParcelable(){
		return dataType.startsWith(TYPE_PARCELABLE);
	}

	public String getDataType(){
		// For "1&Foo" this returns "Foo". A dataType without "&" makes split return one element,
		// so index 1 throws an ArrayIndexOutOfBoundsException.
		return dataType.split(SEPARATOR)[1];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.key);
		dest.writeString(this.dataType);
		dest.writeString(this.data);
	}

	public PageParams() {
	}

	protected PageParams(Parcel in) {
		this.key = in.readString();
		this.dataType = in.readString();
		this.data = in.readString();
	}

	public static final Parcelable.Creator<PageParams> CREATOR = new Parcelable.Creator<PageParams>() {
		@Override
		public PageParams createFromParcel(Parcel source) {
			return new PageParams(source);
		}

		@Override
		public PageParams[] newArray(int size) {
			return new PageParams[size];
		}
	};
}
