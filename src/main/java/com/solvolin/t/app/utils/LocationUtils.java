/*
 * Tracks the device location from the GPS and network providers and passes each accepted fix to
 * registered listeners. start registers one update listener per enabled provider after feeding in
 * each provider's last known fix, and stop unregisters them. A GPS fix always replaces the current
 * location, while a network fix replaces it only when there is no GPS fix or the GPS fix is more
 * than 20 seconds older. getLocation never returns null.
 */
package com.solvolin.t.app.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.solvolin.t.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取经纬度类
 *
 */
public class LocationUtils {
	private List<OnLocationListener> listeners = new ArrayList<OnLocationListener>();
	private LocationManager locationManager;
	private static LocationUtils mInstance = null;
	
	private Location lastLocation;
	private Location gpsLocation;
	private Location netLocation;
	
	public static LocationUtils getInstance() {
		if (mInstance == null) {
			mInstance = new LocationUtils();
		}
		
		return mInstance;
	}
	
	public LocationUtils(){
		locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void start(){
		// A null field means that provider has no registered listener, so repeated start calls do
		// not register twice, and a provider that was disabled is tried again.
		if (gpsLocListener == null){
			getGPSPost();
		}
		
		if (netLocListener == null){
			getNetPost();
		}
	}
	
	public void stop() {
		if (gpsLocListener != null) {
			locationManager.removeUpdates(gpsLocListener);
			gpsLocListener = null;
		}
		
		if (netLocListener != null){
			locationManager.removeUpdates(netLocListener);
			netLocListener = null;
		}
	}

	LocationListener gpsLocListener;
	LocationListener netLocListener;
	
	private void getGPSPost(){
		// The last known fix is delivered even when the provider is disabled, so listeners may get
		// an old location right away.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null){
			addLocation(true, location);
		}
		
		boolean enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (enable){
			gpsLocListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}			
	
				@Override
				public void onProviderEnabled(String provider) {}
	
				@Override
				public void onProviderDisabled(String provider) {}
	
				@Override
				public void onLocationChanged(Location loc) {
					addLocation(true, loc);
				}
			};
			
			// Asks for updates at most about every 1000 ms and 10 meters of movement.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, gpsLocListener);
		}
	}
	
	private void getNetPost(){
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null){
			addLocation(false, location);
		}
		
		boolean enable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (enable){
			netLocListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}			
	
				@Override
				public void onProviderEnabled(String provider) {}
	
				@Override
				public void onProviderDisabled(String provider) {}
	
				@Override
				public void onLocationChanged(Location loc) {
					addLocation(false, loc);
				}
			};
			
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, netLocListener);
		}
	}
	
	public Location getLocation(){
		if (lastLocation == null){
			// This 0,0 placeholder stays cached until the first accepted fix; only its "err"
			// provider name sets it apart from a real fix.
			lastLocation = new Location("err");
			lastLocation.setLatitude(0);
			lastLocation.setLongitude(0);
		}
		
		return lastLocation;
	}
	
	/**
	 * Synchronized so that provider callbacks and direct calls update the fields one at a time;
	 * listeners are notified while the lock is still held.
	 */
	public synchronized void addLocation(boolean isGps, Location loc){
		boolean isUse;
		
		if (isGps){
			isUse = addNewGpsLocation(loc);
		}else{
			isUse = addNewNetLocation(loc);
		}
		
		if (isUse){
			sendListener();
		}
	}
	
	private boolean addNewGpsLocation(Location loc){
		boolean accepted = false;
		if (loc != null){
			gpsLocation = loc;
			lastLocation = loc;
			accepted = true;
		}
		
		return accepted;
	}
	
	private boolean addNewNetLocation(Location loc){
		boolean accepted = false;
		if (loc != null){
			netLocation = loc;
			
			// 网络定位只在没有GPS定位或GPS定位已过时20秒以上时使用
			if (gpsLocation == null){
				lastLocation = loc;
				accepted = true;
			}else{
				// Example: with a GPS fix at 100000 ms, a network fix at 125000 ms passes because
				// 100000 < 105000, while one at 115000 ms is only stored in netLocation.
				if (gpsLocation.getTime() < loc.getTime() - 1000*20){
					lastLocation = loc;
					accepted = true;
				}
			}
		}
		
		return accepted;
	}
	
	public void addOnLocationListener(OnLocationListener listener) {
		listeners.add(listener);
		// A new listener gets the current location at once, which may be the 0,0 placeholder.
		listener.onReceiveLocation(getLocation());
	}

	public void removeOnLocationListener(OnLocationListener listener) {
		listeners.remove(listener);
	}

	private void sendListener() {
		// Works on a copy, so a listener can add or remove listeners during its callback without a
		// ConcurrentModificationException.
		List<OnLocationListener> listenersTmp = new ArrayList<OnLocationListener>();
		listenersTmp.addAll(listeners);
		Location location = getLocation();

		for (OnLocationListener listener : listenersTmp) {
			listener.onReceiveLocation(location);
		}
	}

	public interface OnLocationListener {
		public void onReceiveLocation(Location location);
	}

}
