/*
 * Android Application subclass that starts the Baidu map SDK when the process starts and holds
 * session data that the app's screens share through plain getters and setters. One instance lives
 * for the whole process, so any screen that casts getApplication() to this type reads what another
 * screen stored. The values are lost when the process is killed, so a screen reached after a
 * restart may see nulls.
 */
package com.common.funtion;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class MapKeyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity is created, so map components can count on the SDK being
		// initialised; the SDK gets the application context passed in.
		SDKInitializer.initialize(this);

	}

	/**
	 * groupname, groupid and the two-dimensional arrays below are set independently. Nothing here
	 * keeps their lengths consistent with groupnum, so the code that fills them must.
	 */
	private String[] groupname;

	private String[] groupid;

	private int  groupnum_search;
	private String[] groupname_search;

	private String username;

	private String sign;

	private String sim;

	private String clientID;

	private String vehicNum;

	/**
	 * A separate field from groupid, with its own accessors; setting one leaves the other
	 * unchanged.
	 */
	private String[] groupID;

	private String[][] objectid;
	private String[][] vehiclenum;
	private String[][] Carowner;

	private String[][] objectid_search;
	private String[][] vehiclenum_search;
	
	/**
	 * Field defaults apply until a setter runs: false, 0, 0.0 or null.
	 */
	private boolean ExitStatus;
	
	private String nowFlag;

	private double total_mil;
	
	private String userID;
	
	public String[] getGroupname_search() {
		return groupname_search;
	}
	
	
	
	public void setGroupname_search(String[] gname_search) {
		this.groupname_search = gname_search;
	}



	public int getGroupnum_search() {
		return groupnum_search;
	}



	public void setGroupnum_search(int groupnum_search) {
		this.groupnum_search = groupnum_search;
	}



	/**
	 * Array getters and setters hand over the same array reference, so changing an element of a
	 * returned array also changes the stored state.
	 */
	public String[][] getVehiclenum_search() {
		return vehiclenum_search;
	}

	public void setVehiclenum_search(String[][] vehicle_search) {
		this.vehiclenum_search = vehicle_search;
	}

	public String[][] getObjectid_search() {
		return objectid_search;
	}

	public void setObjectid_search(String[][] objid_search) {
		this.objectid_search = objid_search;
	}

	private int groupnum;

	public int getGroupnum() {
		return groupnum;
	}

	public void setGroupnum(int groupnum) {
		this.groupnum = groupnum;
	}

	public String[][] getVehiclenum() {
		return vehiclenum;
	}

	public void setVehiclenum(String[][] vehicle) {
		this.vehiclenum = vehicle;
	}

	public String[][] getObjectid() {
		return objectid;
	}

	public void setObjectid(String[][] objid) {
		this.objectid = objid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String acsign) {
		this.sign = acsign;
	}

	public String getSIM() {
		return sim;
	}

	public void setSIM(String simnum) {
		this.sim = simnum;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientid) {
		this.clientID = clientid;
	}

	public String getCarNum() {
		return vehicNum;
	}

	public void setCarNum(String carnum) {
		this.vehicNum = carnum;
	}

	public String[] getGroupname() {
		return groupname;
	}

	public void setGroupname(String[] gname) {
		this.groupname = gname;
	}

	public String[] getGroupid() {
		return groupid;
	}

	public void setGroupid(String[] vehiclegroupid) {
		this.groupid = vehiclegroupid;
	}
	
	
	public boolean getExitstatus() {
		return ExitStatus;
	}

	public void setExitstatus(boolean Status) {
		this.ExitStatus = Status;
	}
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	public double getTotal_mil() {
		return total_mil;
	}

	public void setTotal_mil(double total_mil) {
		this.total_mil = total_mil;
	}

	public String[][] getCarowner() {
		return Carowner;
	}

	public void setCarowner(String[][] carowner) {
		Carowner = carowner;
	}
	
	public String getNowFlag() {
		return nowFlag;
	}

	public void setNowFlag(String nowFlag) {
		this.nowFlag = nowFlag;
	}
	
	public String getUserID() {
		return userID;
	}

	public void setUserID(String UserID) {
		this.userID = UserID;
	}
	
	public String[] getGroupID() {
		return groupID;
	}

	public void setGroupID(String[] groupID) {
		this.groupID = groupID;
	}
	
	
	
}
