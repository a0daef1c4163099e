/*
 * Wraps a location message as a type string plus a nested Location holding latitude, longitude and
 * address. getFunctionType reports LOCATION.
 */
package com.evlenor.ecloud.function.location;

import com.evlenor.ecloud.function.FunctionModel;

/**
 * 位置消息的内容，JSON 形如 {"type":"location","location":{"latitude":"..","longitude":"..","address":".."}}
 */
public class LocationModel implements FunctionModel {
    private String type;
    /**
     * Null until it is set, so check it before reading any coordinates.
     */
    private Location location;

    @Override
    public int getFunctionType() {
        return LOCATION;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Location has one constructor and no setters, so its three values are fixed once built. The
     * coordinates stay as the strings given and are never parsed or range-checked here.
     */
    public static class Location {
        private String latitude;
        private String longitude;
        private String address;

        public Location(String latitude, String longitude, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getAddress() {
            return address;
        }
    }

}
