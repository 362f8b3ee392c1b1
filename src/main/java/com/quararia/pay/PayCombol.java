/*
 * Plain value object for one service package row: name, price, years per item and remark, all kept
 * as display strings that PayCombolAdapter formats.
 */
package com.quararia.pay;

public class PayCombol {
	//套餐名
	private String package_name;
	//价格
	private String price;
    //年限
	private String insuranceyear;
	private String cardyear;
	private String serviceyear;
	//备注
	private String remark;
	
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getInsuranceyear() {
		return insuranceyear;
	}
	public void setInsuranceyear(String insuranceyear) {
		this.insuranceyear = insuranceyear;
	}
	public String getCardyear() {
		return cardyear;
	}
	public void setCardyear(String cardyear) {
		this.cardyear = cardyear;
	}
	public String getServiceyear() {
		return serviceyear;
	}
	public void setServiceyear(String serviceyear) {
		this.serviceyear = serviceyear;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * Every parameter is a String, so callers must keep this order (name, price, insurance, card,
	 * service, remark); swapped arguments still compile.
	 */
	public PayCombol(String package_name,String price, String insuranceyear,
			String cardyear, String serviceyear, String remark){
		this.package_name = package_name;
		this.price = price;
		this.insuranceyear = insuranceyear;
		this.cardyear = cardyear;
		this.serviceyear = serviceyear;
		this.remark = remark;
	}
}
