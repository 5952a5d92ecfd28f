/*
 * Reverse-geocodes one Location on its own thread. run builds a query from the latitude and
 * longitude, fetches the JSON reply over HTTP GET, parses it into a PlaceBean, and reports the
 * outcome. httpConnection stores the response body in the datas field and getLocation then parses
 * it, so the fetch must succeed first; datas is also passed as the message of the error callback.
 * The result goes out as a package-restricted SUCCESS_ACTION broadcast carrying the PlaceBean, or
 * as FAIL_ACTION without one, and then to the optional PlaceListener on the thread that runs run.
 */
package com.sysazo.zhuna.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceService extends Thread {
    @SuppressWarnings("unused")
    private final String TAG = "PlaceService";
    /**
     * Optional; set it before the thread starts, because it is read from the worker thread when
     * the result is sent.
     */
    private PlaceListener mPlaceListener;
    public static final String LOC_SERVER = "http://maps.google.com/maps/api/geocode/json?";
    public static final String LOC_SERVER_2 = "http://ditu.google.cn/maps/api/geocode/json?";
    
    public static final String SUCCESS_ACTION = "com.sysazo.placeservice.SUCCESS_ACTION";
    public static final String PLACE_INFO_KEY = "place_info";
    public static final String FAIL_ACTION = "com.sysazo.placeservice.FAIL_ACTION";
    /**
     * Static, so all PlaceService threads share one flag; it is set when run begins and cleared in
     * sendMessage.
     */
    public static boolean isRunning = false;
    /**
     * Body of the last HTTP 200 reply, or null if no body was read.
     */
    private String datas;
    private String address;
    private Context mContxt;
    private Location location;
    /**
     * Appended after the coordinates; with latitude 39.9 and longitude 116.4 the query ends with
     * latlng=39.9,116.4&language=zh-CN&sensor=true.
     */
    private final String POSTFIX = "&language=zh-CN&sensor=true";
    
    /**
     * Key names in the geocoding JSON reply: top-level status and results, per-result
     * formatted_address and address_components, per-component types and long_name, plus the type
     * values matched inside types.
     */
    private final class Tag {
        public static final String status = "status";
        public static final String results = "results";
        public static final String formatted_address = "formatted_address";
        public static final String address_components = "address_components";
        public static final String types = "types";
        public static final String long_name = "long_name";
        public static final String street_number = "street_number";
        public static final String route = "route";
        public static final String sublocality = "sublocality";
        public static final String locality = "locality";
        public static final String administrative_area_level_1 = "administrative_area_level_1";
        public static final String country = "country";
        public static final String postal_code = "postal_code";
    }
    
    /**
     * Callbacks run on the PlaceService thread, not on the thread that created it.
     */
    public interface PlaceListener {
        void onFetchPlaceSuccess(PlaceBean placb);

        /**
         * errorCode receives the thread id, and message receives the raw response body, which is
         * null when no body was read.
         */
        void onFetchPlaceError(long errorCode, String message);
    }

    public PlaceService(Context contxt, Location location) {
        mContxt = contxt;
        this.location = location;
    }

    @Override
    public void run() {
        isRunning = true;
        // A null location skips the network request and reports failure at once.
        if(location == null){
            sendMessage(null,FAIL_ACTION);
        }else{
            try {
                // The double coordinates are turned into text by string concatenation and joined
                // with a comma.
                address = LOC_SERVER_2+"latlng="
                        +location.getLatitude()+","+location.getLongitude()+POSTFIX;
                // A return of 1 means HTTP 200 with the body stored in datas; any other value
                // counts as failure.
                if (httpConnection(address) == 1) {
                    PlaceBean place = getLocation();
                    if(place != null){
                        sendMessage(place,SUCCESS_ACTION);
                    }else{
                        sendMessage(null,FAIL_ACTION);
                    }
                }else{
                    sendMessage(null,FAIL_ACTION);
                }
            } catch (Exception ex) {
                sendMessage(null,FAIL_ACTION);
            }
            super.run();
        }
        
    }

    /**
     * Returns null when status is missing or not OK. A JSONException during parsing, such as one
     * from an empty results array, is caught and printed, and the PlaceBean filled so far is
     * returned.
     */
    private PlaceBean getLocation() {
        PlaceBean place = new PlaceBean();
        try {
            JSONObject jsonObject = new JSONObject(datas);
            if (!jsonObject.isNull(Tag.status)) {
                // The status comparison ignores case.
                if (jsonObject.getString(Tag.status).equalsIgnoreCase("OK")) {
                    JSONArray results = jsonObject
                            .getJSONArray(Tag.results);
                    // Only the first result supplies the address fields.
                    JSONObject result = results.getJSONObject(0);
                    if (!result.isNull(Tag.formatted_address)) {
                        place.setFullAddess(result
                                .getString(Tag.formatted_address));
                    }
                    if (!result.isNull(Tag.address_components)) {
                        JSONArray address_components = result
                                .getJSONArray(Tag.address_components);
                        // Each component is tested against all six types, so one component can set
                        // several fields, and a later component of the same type overwrites an
                        // earlier one; for example, types ["locality","political"] sets the city
                        // from that component's long_name.
                        for (int i = 0; i < address_components.length(); i++) {
                            JSONObject component = address_components
                                    .getJSONObject(i);
                            // A component that lacks types or long_name is skipped for every
                            // field.
                            if (!component.isNull(Tag.types)
                                    && !component.isNull(Tag.long_name)) {
                                if (haveValue(component.getJSONArray(Tag.types),
                                        Tag.street_number)) {
                                    place.setNumber(component
                                            .getString(Tag.long_name));
                                    
                                }
                            }
                            if (!component.isNull(Tag.types)
                                    && !component.isNull(Tag.long_name)) {
                                if (haveValue(component.getJSONArray(Tag.types),
                                        Tag.route)) {
                                    place.setStreet(component
                                            .getString(Tag.long_name));
                                }
                            }
                            if (!component.isNull(Tag.types)
                                    && !component.isNull(Tag.long_name)) {
                                if (haveValue(component.getJSONArray(Tag.types),
                                        Tag.sublocality)) {
                                    place.setPrefecture(component
                                            .getString(Tag.long_name));
                                }
                            }
                            if (!component.isNull(Tag.types)
                                    && !component.isNull(Tag.long_name)) {
                                if (haveValue(component.getJSONArray(Tag.types),
                                        Tag.locality)) {
                                    place.setCity(component
                                            .getString(Tag.long_name));
                                }
                            }
                            if (!component.isNull(Tag.types)
                                    && !component.isNull(Tag.long_name)) {
                                if (haveValue(component.getJSONArray(Tag.types),
                                        Tag.administrative_area_level_1)) {
                                    place.setProvince(component
                                            .getString(Tag.long_name));
                                }
                            }
                            if (!component.isNull(Tag.types)
                                    && !component.isNull(Tag.long_name)) {
                                if (haveValue(component.getJSONArray(Tag.types),
                                        Tag.country)) {
                                    place.setCountry(component
                                            .getString(Tag.long_name));
                                }
                            }
                        }
                    }
                    // The postal code comes from the second result only, so a reply with a single
                    // result leaves it unset.
                    if (results.length() > 1) {
                        JSONObject nextResult = results.getJSONObject(1);
                        if (!nextResult.isNull(Tag.address_components)) {
                            JSONArray address_components = nextResult
                                    .getJSONArray(Tag.address_components);
                            for (int i = 0; i < address_components.length(); i++) {
                                JSONObject component = address_components
                                        .getJSONObject(i);

                                if (!component.isNull(Tag.types)
                                        && !component.isNull(Tag.long_name)) {
                                    if (haveValue(
                                            component.getJSONArray(Tag.types),
                                            Tag.postal_code)) {
                                        place.setCode(component
                                                .getString(Tag.long_name));
                                        // Stops at the first postal_code component found.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The coordinates come from the input Location, not from the reply.
                    place.setLatitude(location.getLatitude());
                    place.setLongitude(location.getLongitude());
                } else {
                    place = null;
                }
            } else {
                place = null;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return place;
    }

    /**
     * Case-insensitive linear search; entries that raise JSONException are skipped, and an empty
     * array gives false.
     */
    private boolean haveValue(JSONArray arr, String value) {
        for (int i = 0; i < arr.length(); i++) {
            try {
                if (arr.getString(i).equalsIgnoreCase(value)) {
                    return true;
                }
            } catch (JSONException e) {

            }
        }
        return false;
    }

    private int httpConnection(String url) {
        // Stays -1 unless the reply is HTTP 200 and its body was read to the end; exceptions are
        // swallowed and leave it at -1.
        int flag = -1;
        URL u;
        HttpURLConnection uConn = null;
        InputStream isr = null;
        BufferedInputStream bis = null;
        try {
            u = new URL(url);
            uConn = (HttpURLConnection) u.openConnection();
            // Only a read timeout of 20 seconds is set; the connect step uses the platform
            // default.
            uConn.setReadTimeout(20 * 1000);
            uConn.setDoInput(true);
            uConn.setDoOutput(true);
            // Requests Chinese text, matching the language parameter in the URL.
            uConn.setRequestProperty("Accept-Language", "zh-cn");
            uConn.setRequestMethod("GET");
            uConn.connect();
            int code = uConn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                isr = uConn.getInputStream();
                bis = new BufferedInputStream(isr);
                // Starts with a capacity of 50 bytes and grows as bytes are appended one at a time
                // from the buffered stream.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                while (true) {
                    int read = bis.read();
                    if (read == -1) {
                        break;
                    }
                    baf.append((byte) read);
                }
                // Decoded with the platform default charset, which is UTF-8 on Android.
                datas = new String(baf.toByteArray());

                flag = 1;
            }

        } catch (MalformedURLException e) {

        } catch (Exception e) {
           
        } finally {
            // The streams are closed whether or not the request succeeded.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (uConn != null) {
                    // The connection is disconnected only when the status was 200.
                    if (uConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        uConn.disconnect();
                    }

                }
            } catch (IOException e) {
               
            }
        }
        return flag;
    }

    /**
     * Sends the broadcast first, then clears isRunning, then calls the listener; the PlaceBean
     * extra is added only when a place is given.
     */
    private void sendMessage(PlaceBean place,String action) {
        Intent it = new Intent();
        it.setAction(action);
        it.setPackage(mContxt.getPackageName());
        if(place != null){
            it.putExtra(PLACE_INFO_KEY, place);
        }
        mContxt.sendBroadcast(it);
        isRunning = false;
        if(mPlaceListener != null){
            // Actions other than the two constants reach no listener callback.
            if(action.equals(SUCCESS_ACTION)){
                mPlaceListener.onFetchPlaceSuccess(place);
            }else if(action.equals(FAIL_ACTION)){
                // The thread id from getId serves as the error code.
                mPlaceListener.onFetchPlaceError(getId(), datas);
            }
        }
    }

    public void setPlaceListener(PlaceListener mPlaceListener) {
        this.mPlaceListener = mPlaceListener;
    }

    public PlaceListener getPlaceListener() {
        return mPlaceListener;
    }
}
