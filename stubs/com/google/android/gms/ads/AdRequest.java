// Stand-in for the ad request of the Google Mobile Ads SDK, which needs the vendor's ad servers
// and is not served from a registry here. It only holds what the app puts into it, for logging.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    // The ad server could not be reached. The stand-in ad views report this on every load,
    // because there is no ad server here.
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> testDevices;
    private final Location location;
    private final int gender;
    private final Date birthday;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<String>(builder.testDevices);
        location = builder.location;
        gender = builder.gender;
        birthday = builder.birthday;
    }

    @Override
    public String toString() {
        return "AdRequest{testDevices=" + testDevices + ", location=" + location
                + ", gender=" + gender + ", birthday=" + birthday + "}";
    }

    public static class Builder {

        private final List<String> testDevices = new ArrayList<String>();
        private Location location;
        private int gender = GENDER_UNKNOWN;
        private Date birthday;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
