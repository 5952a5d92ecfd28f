/*
 * Runs as a started Android service that collects location fixes from both the GPS and network
 * providers and watches the external image media store for changes. Each onStart registers a
 * picture ContentObserver, a receiver for the STOP_SERVICE broadcast, and one LocationListener
 * shared by both providers, then seeds a fix from the last known location. Every accepted fix is
 * broadcast within the app package as a latitude/longitude array and is also passed to the static
 * LocationChangeListener. Picture changes are passed to the static PictureChangeListener. The
 * static listeners and isRunning are shared across service instances, so callers set the listeners
 * through the static setters.
 */
package com.sysazo.zhuna.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.sysazo.zhuna.multimedia.PictureObserver;

public class LocationService extends Service implements
        PictureObserver.ChangeListener {

    public static final String LOCATION_ACTION = "com.sysazo.zhuna.LOCATION_ACTION";
    public static final String START_SERVICE = "com.sysazo.zhuna.START_SERVICE";
    public static final String STOP_SERVICE = "com.sysazo.zhuna.STOP_SERVICE";
    public static final String LOCATION_KEY = "location";
    /**
     * Used both as the minimum time between GPS updates and as the age window in isBetterLocation,
     * so changing it (here 15000 ms) affects both.
     */
    public static long DURATION = 15*1000;
    @SuppressWarnings("unused")
    private final String tag = "LocationService";
    /*
     * 是否在运行状态
     */
    public static boolean isRunning = false;

    private LocationManager mLocationManager = null;
    private LocationListener mLocationListener = null;
    private IntentFilter filter = null;
    private PictureObserver imageObserver = null;
    /**
     * Best fix so far as judged by isBetterLocation; null means the next fix always wins.
     */
    private Location currentBestLocation = null;

    /**
     * Static, so it outlives any one service instance; the stop broadcast clears it, so a caller
     * must set it again after a stop.
     */
    private static LocationChangeListener locationListener = null;
    private static PictureChangeListener changeListener = null;

    /*
     * 命令接受启动器
     */
    private BroadcastReceiver startOrStopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates are removed before stopSelf so that no further fix reaches the listener
            // fields that are being cleared here.
            if (intent.getAction().equals(STOP_SERVICE)) {
                if (mLocationManager != null && mLocationListener != null) {
                    mLocationManager.removeUpdates(mLocationListener);
                    mLocationManager = null;
                    mLocationListener = null;
                    currentBestLocation = null;
                    locationListener = null;
                }
                // stopSelf leads to onDestroy, which unregisters this receiver and the image
                // observer and clears isRunning.
                LocationService.this.stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding is not supported; the service is driven only by start
        // intents and the stop broadcast.
        return null;
    }

    @Override
    public void onCreate() {
        // Obtained once per instance; onStart relies on it being non-null when it requests
        // updates.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        currentBestLocation = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Stays true until onDestroy; the stop receiver alone does not clear it.
        isRunning = true;
        /*
         * 注册图片监听ContentObserver
         */
        startWatchImageChange();

        /*
         * 注册命令接受 Receiver
         */
        filter = new IntentFilter();
        filter.addAction(LocationService.STOP_SERVICE);
        registerReceiver(startOrStopReceiver, filter);

        /*
         * 注册位置数据获取
         */
        if (mLocationListener != null) {
            // On a repeated onStart, the previous listener is dropped so that the providers do not
            // deliver each fix to two listeners.
            mLocationManager.removeUpdates(mLocationListener);
        }
        mLocationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status,
                    Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            /**
             * <位置状态改变>
             * @param location
             */
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    // Both branches broadcast the fix; the comparison only decides whether it
                    // replaces currentBestLocation, which later fixes and the last-known seed are
                    // measured against.
                    if (isBetterLocation(location, currentBestLocation)) {
                        currentBestLocation = location;
                        sendLocationUpdate(location);
                    } else {
                        /**
                         * gps和network并行获取，每次更新都发送。
                         */
                         sendLocationUpdate(location);
                    }
                }
            }
        };

        /**
         * <同时开启GPS和网络两种定位，并行获取>
         * <位置信息多角度确认>
         */
        mLocationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, DURATION, 0f, mLocationListener);
        // The network provider gets updates with no minimum time or distance, while GPS is
        // throttled by DURATION and has no minimum distance.
        mLocationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
        
        // Seeds a fix without waiting for a callback. The GPS last-known location is preferred,
        // and the network one is consulted only when GPS has none; on a first start
        // currentBestLocation is null, so any non-null seed is sent.
        Location position = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(position == null){
            position = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(position != null && isBetterLocation(position, currentBestLocation)){
                currentBestLocation = position;
                sendLocationUpdate(position);
            }
        }else if (isBetterLocation(position, currentBestLocation)){
            currentBestLocation = position;
            sendLocationUpdate(position);
        }
    }

    /**
     * <发送位置改变事件>
     * @param location
     */
    private void sendLocationUpdate(Location location){
        Intent it = new Intent();
        if (location != null) {
            // The extra is a two-element double array, latitude first and then longitude; the full
            // Location object reaches only the static listener.
            double locationIt[] = {location.getLatitude(),
                    location.getLongitude()};
            it.putExtra(LOCATION_KEY, locationIt);
            it.setAction(LOCATION_ACTION);
            // Restricting the broadcast to this package limits delivery to receivers in the same
            // app.
            it.setPackage(getPackageName());
            sendBroadcast(it);
            if(locationListener != null){
                locationListener.onCurrentLocation(location);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The guard covers the case where the stop receiver has already removed updates and nulled
        // both fields.
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager = null;
        }
        unregisterReceiver(startOrStopReceiver);
        mLocationListener = null;
        currentBestLocation = null;
        filter = null;
        if(imageObserver != null){
            getContentResolver().unregisterContentObserver(imageObserver);
        }
        isRunning = false;
    }

    /**
     * <检测到有图片修改>
     * @param path
     */
    @Override
    public void onChange(String path) {
        // Relays changes reported by PictureObserver; when no listener is set, the change is
        // dropped.
        if(changeListener != null){
            changeListener.onPictureChange(path);
        }
    }

    /**
     * <监听图片数据库变化>
     */
    private void startWatchImageChange() {
        // A repeated onStart replaces the observer instead of registering a second one.
        if (imageObserver != null) {
            getContentResolver().unregisterContentObserver(imageObserver);
        }
        // The Handler is created on the thread that calls onStart, which is the main thread for
        // service callbacks, so observer notifications are delivered there.
        imageObserver = new PictureObserver(this, new Handler());
        imageObserver.setChangeListener(this);
        // Because notifyForDescendants is false, changes posted only on URIs below this images
        // collection are not delivered.
        this.getContentResolver().registerContentObserver(
                Uri.parse("content://media/external/images/media"), false,
                imageObserver);
    }

    /**** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetter = false;
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // With DURATION at 15000, a fix that is 20000 ms newer wins outright and one that is 20000
        // ms older loses outright, whatever its accuracy.
        boolean isSignificantlyNewer = timeDelta > DURATION;
        boolean isSignificantlyOlder = timeDelta < -DURATION;
        boolean isNewer = timeDelta > 0;
        if(isSignificantlyNewer){
            isBetter = true;
        }else if(isSignificantlyOlder){
            isBetter = false;
        }else{
            // Accuracy is a radius in metres, so a lower value is better. The int cast truncates:
            // 10.5 against 10.2 gives 0, which counts as neither more nor less accurate, so a
            // newer fix of that kind wins through the second branch.
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            // For example, a new fix of 250 m against an old one of 20 m gives 230, which exceeds
            // the same-provider allowance, so it loses; a fix that is 100 m worse but newer and
            // from the same provider wins.
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;
            boolean isFromSameProvider = isSameProvider(location.getProvider(),
                    currentBestLocation.getProvider());
            if (isMoreAccurate) {
                isBetter = true;
            } else if (isNewer && !isLessAccurate) {
                isBetter = true;
            } else if (isNewer && !isSignificantlyLessAccurate
                    && isFromSameProvider) {
                isBetter = true;
            }
        }
        return isBetter;
    }

    /**
     * Null-tolerant equality; two null providers count as the same provider.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * <设置位置变化监听>
     * @param locationListener
     */
    public static void setLocationListener(LocationChangeListener locationListener){
        // Static assignment, so it takes effect for the next fix delivered by any running
        // instance.
        LocationService.locationListener = locationListener;
    }
    
    public static LocationChangeListener getLocationListener(){
        return locationListener;
    }
    
    /**
     * <位置更新监听器>
     */
    public interface LocationChangeListener {
        /**
         * <检测到位置变化>
         * @param location
         */
        void onCurrentLocation(Location location);
    }


    /**
     * <图片更新监听器>
     */
    public interface PictureChangeListener {
        /**
         * <检测到图片变化>
         * @param path 路径
         */
        void onPictureChange(String path);
    }
    /**
     * <设置图片变化监听>
     * @param changeListener
     */
    public static void setPictureChangeListener(PictureChangeListener changeListener){
        // Static assignment, read on each picture change reported to onChange.
        LocationService.changeListener = changeListener;
    }

    /**
     * <获取图片变化监听>
     */
    public static PictureChangeListener getChangeListener(){
        return LocationService.changeListener;
    }
}
