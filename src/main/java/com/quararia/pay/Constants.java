/*
 * Holds payment settings; payUrl is the AndroidPay base URL built from the swz.server system
 * property or a default host.
 */
package com.quararia.pay;

public class Constants {
	 //微信开放平台应用ID
	 public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	//微信分配的商户号
	 public static final String WX_MCH_ID = "YOUR_WX_MCH_ID";
     public static final String payUrl="http://"+System.getProperty("swz.server", "203.0.113.10")+"/AndroidPay";
	 
}
