/*
 * Singleton wrapper around an AMap location client set to one battery-saving fix per start. A
 * successful fix is saved through CommonModel, copied into one shared LocationData and pushed to
 * every registered listener. A newly added listener is called at once with the shared data, and
 * removing the last listener stops the client.
 */
package com.evvalio.lvying.model;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evvalio.lvying.app.LvyingApp;

import java.util.LinkedList;

public class LocationModel implements AMapLocationListener {

    /**
     * A single instance is shared with every listener and overwritten in place on each fix.
     */
    public static class LocationData {
        public String city;
        public double lat;
        public double lon;
    }

    public AMapLocationClient mLocationClient = null;
    LinkedList<LocationListener> listeners = new LinkedList<>();
    public LocationData locationData = new LocationData();

    private LocationModel() {
        mLocationClient = new AMapLocationClient(LvyingApp.lvyingApp);
        //注册监听函数
        mLocationClient.setLocationListener(this);
        commonModel = new CommonModel();

        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //只定位一次
        mLocationOption.setOnceLocation(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * The instance is created when this holder class is first loaded, on the first getInstance
     * call.
     */
    static class Instance {
        public static LocationModel instance = new LocationModel();
    }

    public static LocationModel getInstance() {
        return Instance.instance;
    }

    public interface LocationListener {
        public void onLocationCallback(LocationData locationData);
    }

    /**
     * Does nothing; startLoca is the call that starts the client.
     */
    public void startLocation() {
    }

    public void startLoca() {
        mLocationClient.startLocation();
    }

    CommonModel commonModel;

    @Override
    public synchronized void onLocationChanged(AMapLocation amapLocation) {
        // An error code of 0 marks a successful fix; any other fix is dropped and listeners hear
        // nothing.
        if (amapLocation.getErrorCode() == 0) {
            commonModel.saveLocationData(amapLocation);
            locationData.city = amapLocation.getCity();
            locationData.lat = amapLocation.getLatitude();
            locationData.lon = amapLocation.getLongitude();
            notifyLocations(locationData);
        }
    }

    public void addLocationListener(LocationListener listener) {
        // Duplicate listeners are ignored; a new one gets the shared data right after
        // CommonModel's cache reader has been given it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            commonModel.getCacheLocationData(locationData);
            listener.onLocationCallback(locationData);
        }
    }

    public void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
        if (listeners.size() == 0) {
            stopLocaticon();
        }
    }

    private void notifyLocations(LocationData locationData) {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onLocationCallback(locationData);
            }
        }
    }

    public void stopLocaticon() {
        mLocationClient.stopLocation();
    }

    /**
     * Afterwards the singleton remains with a null client and no listeners.
     */
    public void destory(){
        stopLocaticon();
        mLocationClient.setLocationListener(null);
        listeners.clear();
        mLocationClient = null;
    }

    public LocationData getLocationData() {
        return locationData;
    }
}
