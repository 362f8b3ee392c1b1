/*
 * Models a checkable group of cars that is both an Observable, pushing its own checked state to
 * observers, and an Observer that recomputes that state from allCarList.
 */
package com.quararia.fencebind;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class Group extends Observable implements Observer{

	private String groupID;
	private String name;
	private boolean isChecked;
	private List<Child> carList = new ArrayList<Child>();
	private List<Child> allCarList = new ArrayList<Child>();

	
	
	public List<Child> getAllCarList() {
		return allCarList;
	}
	public void setAllCarList(List<Child> allCarList) {
		this.allCarList = allCarList;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public List<Child> getCarList() {
		return carList;
	}
	public void setCarList(List<Child> carList) {
		this.carList = carList;
	}
	
	
	/**
	 * Toggles the state and broadcasts the new value; setChanged must come first, or
	 * notifyObservers sends nothing.
	 */
	public void changeChecked(){
		
		this.isChecked = !isChecked;
		this.setChanged();//父标签改变
		this.notifyObservers(isChecked);//通知子标签改变
	}
	@Override
	public void update(Observable o, Object arg) {
		// Ignores o and arg: the group is checked only when every entry in allCarList is checked,
		// and an empty list counts as checked. It does not notify its own observers.
		boolean isTrue=true;
		 for(Child car : allCarList){
			 if(!car.isChecked()){
				 isTrue=false;
			 }
		 }
		 isChecked=isTrue;
	}
}
