/*
 * A car entry that is both observed and observer: toggling it notifies its observers with the new
 * state, and an update from what it observes sets its state silently. Setting the state through
 * setChecked or update never notifies, so only changeChecked propagates.
 */
package com.quararia.fencebind;

import java.util.Observable;
import java.util.Observer;

/**
 * One car in a fence-binding group. It tells its group when its check changes, and takes the
 * group's new check (a Boolean) when the group changes.
 */
public class Child extends Observable implements Observer {

	private String showName;
	private String name;
	private String objectID;
	private boolean isChecked;

	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getObjectID() {
		return objectID;
	}
	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void changeChecked() {
		this.isChecked = !isChecked;
		// Observable only delivers after setChanged; without it notifyObservers does nothing.
		this.setChanged();//子标签改变
		this.notifyObservers(isChecked);//通知父标签
	}

	@Override
	public void update(Observable o, Object arg) {
		// Sets the state without notifying back, so parent and child cannot ping-pong; arg must be
		// a non-null Boolean.
		isChecked = (Boolean) arg;
	}
}
