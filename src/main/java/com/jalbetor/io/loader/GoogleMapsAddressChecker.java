/*
 * Checks whether an address can be geocoded by sending its formatted text to the Google Maps
 * geocoding endpoint through Retrofit and reading only the response status.
 */
package com.jalbetor.io.loader;

import android.content.Context;

import com.jalbetor.io.model.contact.contact.Address;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Query;

public class GoogleMapsAddressChecker {

    private interface GoogleMapsInterface {

        @GET("/maps/api/geocode/json")
        GeocodingResult geocodeAddress(@Query("address") String address);
    }

    private class GeocodingResult {

        public static final String STATUS_OK = "OK";

        public String status;

        public boolean isAddressResolved() {
            return STATUS_OK.equalsIgnoreCase(status);
        }
    }
    
    private static GoogleMapsInterface googleMapsInterface;
    
    private Context context;
    private Address address;

    public GoogleMapsAddressChecker(Context context, Address address) {
        this.context = context;
        this.address = address;
    }
    
    /**
     * Builds the Retrofit client on first use and keeps it in the static field for later calls.
     */
    private static GoogleMapsInterface getGoogleMapsInterface() {
        if (googleMapsInterface == null) {
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://maps.googleapis.com/").build();
            googleMapsInterface = restAdapter.create(GoogleMapsInterface.class);
        }
        return googleMapsInterface;
    }
    
    /**
     * The request runs synchronously on the calling thread. The result is true only when the
     * status equals "OK" ignoring case; a RetrofitError or any other exception leaves it false.
     */
    public boolean checkAddress() {
        
        boolean addressCanBeResolved = false;
        try {
            GeocodingResult result = getGoogleMapsInterface().geocodeAddress(address.getFormattedAddress());
            addressCanBeResolved = result.isAddressResolved();
        }
        catch(RetrofitError error) {
            
        }
        catch(Exception error) {
            
        }
        
        return addressCanBeResolved;
    }
}
