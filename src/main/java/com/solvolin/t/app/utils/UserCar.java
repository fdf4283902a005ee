/*
 * Data holder for a user's car: brand, series and model with their ids, engine and frame numbers,
 * purchase time, mileage, owner name, plate number, logo and two flags. It implements Parcelable
 * so instances can be passed between Android components, with writeToParcel and CREATOR mirroring
 * each other field by field.
 */
package com.solvolin.t.app.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCar implements Parcelable {
	private String brand; // 品牌
	private String model; // 车系
	private String modelDetail; // 详细车型
	private String brandid; // 品牌id
	private String modelid; // 车系id
	private String modeldetailid; // 车型id
	private String carEngineNo; // 发动机号
	private String purchaseTime; // 购买时间
	/**
	 * Kept as text, like purchaseTime.
	 */
	private String mileage; // 行驶里程
	private String carStructureNo; // 车架号
	private String userName; // 车主名称
	private boolean auto; // 是否自动
	private String carPlateNo; // 车牌号
	private boolean needUpload;
	private String carLogo;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getModelDetail() {
		return modelDetail;
	}

	public void setModelDetail(String modelDetail) {
		this.modelDetail = modelDetail;
	}

	public String getBrandid() {
		return brandid;
	}

	/**
	 * Sets the brand id; the parameter named brand is not the brand field.
	 */
	public void setBrandid(String brand) {
		this.brandid = brand;
	}

	public String getModelid() {
		return modelid;
	}

	/**
	 * Sets the series id, not model.
	 */
	public void setModelid(String model) {
		this.modelid = model;
	}

	public String getModeldetailid() {
		return modeldetailid;
	}

	/**
	 * Sets the model id, not modelDetail.
	 */
	public void setModeldetailid(String modelDetail) {
		this.modeldetailid = modelDetail;
	}

	public String getCarEngineNo() {
		return carEngineNo;
	}

	public void setCarEngineNo(String carEngineNo) {
		this.carEngineNo = carEngineNo;
	}

	public String getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public String getCarStructureNo() {
		return carStructureNo;
	}

	public void setCarStructureNo(String carStructureNo) {
		this.carStructureNo = carStructureNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isAuto() {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	public String getCarPlateNo() {
		return carPlateNo;
	}

	public void setCarPlateNo(String carPlateNo) {
		this.carPlateNo = carPlateNo;
	}

	public boolean isNeedUpload() {
		return needUpload;
	}

	public void setNeedUpload(boolean needUpload) {
		this.needUpload = needUpload;
	}

	public String getCarLogo() {
		return carLogo;
	}

	public void setCarLogo(String carLogo) {
		this.carLogo = carLogo;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that differs from the declaration order.
		// createFromParcel must read them in exactly this order or values land in the wrong
		// fields, so a new field must be added at the same position in both methods.
		dest.writeString(brandid);
		dest.writeString(modelid);
		dest.writeString(modeldetailid);
		dest.writeString(carEngineNo);
		dest.writeString(purchaseTime);
		dest.writeString(carStructureNo);
		dest.writeString(userName);
		// Booleans travel as 1 or 0 ints.
		dest.writeInt(auto == true ? 1 : 0);
		dest.writeString(brand);
		dest.writeString(model);
		dest.writeString(modelDetail);
		dest.writeString(mileage);
		dest.writeString(carPlateNo);
		dest.writeInt(needUpload == true ? 1 : 0);
		dest.writeString(carLogo);
	}

	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<UserCar> CREATOR = new Parcelable.Creator<UserCar>() {

		@Override
		public UserCar createFromParcel(Parcel source) {
			UserCar car = new UserCar();
			car.setBrandid(source.readString());
			car.setModelid(source.readString());
			car.setModeldetailid(source.readString());
			car.setCarEngineNo(source.readString());
			car.setPurchaseTime(source.readString());
			car.setCarStructureNo(source.readString());
			car.setUserName(source.readString());
			// Any int other than 1 reads back as false.
			car.setAuto(source.readInt() == 1 ? true : false);
			car.setBrand(source.readString());
			car.setModel(source.readString());
			car.setModelDetail(source.readString());
			car.setMileage(source.readString());
			car.setCarPlateNo(source.readString());
			car.setNeedUpload(source.readInt() == 1 ? true : false);
			car.setCarLogo(source.readString());
			return car;
		}

		@Override
		public UserCar[] newArray(int size) {
			return new UserCar[size];
		}
	};
}
