/*
 * Represents a physical store with address parts, opening time, coordinates and city, parceled
 * field by field for passing between Android components. The Parcel constructor reads in exactly
 * the order writeToParcel writes, the location included. The display helpers build an address line
 * and a between-streets phrase from whichever parts are present. The coordinate helpers turn
 * latitude and longitude into a platform Location or a map LatLng.
 */
package com.pellenia.pellenia.models;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.utils.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import static com.pellenia.pellenia.utils.StringUtils.isNotEmpty;

public class Store implements Parcelable {

    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    private String id;
    private String name;
    private String streetName;
    private String streetNumber;
    private String streetBetween1;
    private String streetBetween2;
    private String openTime;
    /**
     * Boxed so a missing coordinate stays null; hasValidLocation checks both.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Written with writeParcelable, so City must implement Parcelable.
     */
    private City city;
    // Only parceled: no JSON carries it, and Gson skips transient fields.
    private transient Location location;

    /**
     * Only the id is set, and every other field starts null, so hasValidLocation is false and
     * getAddress returns null.
     */
    public Store(@Nullable String id) {
        this.id = id;
    }

    public Store(String id, String name, String streetName, String streetNumber,
                 String streetBetween1, String streetBetween2, String openTime, Double latitude,
                 Double longitude, City city, Location location) {
        this.id = id;
        this.name = name;
        this.streetName = streetName;
        this.streetNumber = streetNumber;
        this.streetBetween1 = streetBetween1;
        this.streetBetween2 = streetBetween2;
        this.openTime = openTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.location = location;
    }

    protected Store(Parcel in) {
        id = in.readString();
        name = in.readString();
        streetName = in.readString();
        streetNumber = in.readString();
        streetBetween1 = in.readString();
        streetBetween2 = in.readString();
        openTime = in.readString();
        // readValue pairs with writeValue, which keeps a null coordinate null.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        city = in.readParcelable(City.class.getClassLoader());
        // Written and read last; a null location round-trips as null through writeParcelable and
        // readParcelable.
        location = in.readParcelable(Location.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(streetName);
        dest.writeString(streetNumber);
        dest.writeString(streetBetween1);
        dest.writeString(streetBetween2);
        dest.writeString(openTime);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeParcelable(city, flags);
        dest.writeParcelable(location, flags);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOpenTime() {
        return openTime;
    }

    @Nullable
    public Double getLatitude() {
        return latitude;
    }

    @Nullable
    public Double getLongitude() {
        return longitude;
    }

    public boolean hasValidLocation() {
        // Both coordinates are required; one alone does not count.
        return getLatitude() != null && getLongitude() != null;
    }

    public String getAddress() {
        // Without a street name the result is null, even if a number or city is set. Street Main,
        // number 12 and city Springfield give Main 12, Springfield.
        String address = null;
        if (isNotEmpty(streetName)) {
            StringBuilder addressBuilder = new StringBuilder();
            addressBuilder.append(streetName);
            if (isNotEmpty(streetNumber)) {
                addressBuilder.append(" ").append(streetNumber);
            }

            if (city != null && isNotEmpty(city.getName())) {
                addressBuilder.append(", ").append(city.getName());
            }

            address = addressBuilder.toString();
        }
        return address;
    }

    public String getStreetsBetween(Context context) {

        // Both cross streets must be non-empty; with only one, the result is null.
        if (!StringUtils.isEmpty(streetBetween1) && !StringUtils.isEmpty(streetBetween2)) {

            // No spaces are added here, so any separation must come from the R.string.between and
            // R.string.and texts.
            return context.getString(R.string.between) + streetBetween1 + context.getString(R.string.and) + streetBetween2;
        }

        return null;
    }

    public Location getLocation() {
        // Builds a new Location from latitude and longitude on each call; the location field is
        // not consulted.
        Location location = new Location("");
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    @Nullable
    public LatLng getPosition() {
        // Returns null instead of a position when either coordinate is missing.
        return hasValidLocation() ? new LatLng(latitude, longitude) : null;
    }

    @Override
    public String toString() {
        // Lists every field, the transient location included.
        return "Store{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", streetName='" + streetName + '\'' +
                ", streetNumber='" + streetNumber + '\'' +
                ", streetBetween1='" + streetBetween1 + '\'' +
                ", streetBetween2='" + streetBetween2 + '\'' +
                ", openTime='" + openTime + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", city=" + city +
                ", location=" + location +
                '}';
    }
}
