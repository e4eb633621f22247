/*
 * Holds Device objects in one saveable set, with the static db pointing at the latest instance.
 * eneableDeviceDataBase creates it on the first call and moves devices whose version is not 1 into
 * it, deleting their own files. Every call runs loadData, which calls onCreate(false) on stored
 * devices not yet in Device.getDevices(). onSave saves each stored device.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.Saveable;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.HashSet;

public class DeviceDataBase extends Saveable {

	public static DeviceDataBase db;
	
	
	public DeviceDataBase() {
		super("Device Data DB", "Device Database");
		db = this;
	}

	@Override
	public void onCreate(boolean isFirstTime) {
		db = this;
	}
	
	public HashSet<Device> saved = new HashSet<Device>();
	
	public void addData(Device dev) {
		saved.add(dev);
	}
	
	public void removeData(Device dev) {
		saved.remove(dev);
	}
	
	public static void eneableDeviceDataBase() {
		
		// Creation and migration happen only while db is null; later calls only reload.
		if (db == null) {
			new DeviceDataBase();
			migrateDevices();
		}
		
		db.loadData();	
	}
	
	public static void migrateDevices() {
		for (Device dev : Device.getDevices()) {
			// Each migrated device is marked version 1, stops saving and loading its own file, has
			// that file deleted, and then lives on in saved.
			if (dev.version != 1) {
				dev.version = 1;
				dev.setSave(false);
				dev.setLoadOnStart(false);
				dev.setDelete(true);
				dev.getFile().delete();
				db.addData(dev);
			}
		}
		
	}
	
	public void loadData() {
		// Subtracts from a copy so that only devices not yet registered get onCreate(false), and
		// saved itself stays unchanged.
		HashSet<Device> runCreates = new HashSet<Device>(saved);
		runCreates.removeAll(Device.getDevices());
		for (Device dev : runCreates) {
			dev.onCreate(false);
		}	
		
		// The reported count is the registry size after those creates.
		MineUtil.sendBannerMessage(Device.getDevices().size() + " Device Data files loaded!");
	}
	
	
	private static final long serialVersionUID = 751281453986392803L;

	@Override
	public void onSave() {
		for (Device dev : saved) {
			dev.onSave();
		}
	}
	
}
