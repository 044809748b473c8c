// Stand-in for the ads library's request, which is not served by any registry. It only carries
// the location it is given; no request ever leaves the device.
package com.google.ads;

import android.location.Location;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
    }

    private Location location;

    public AdRequest setLocation(Location location) {
        this.location = location;
        return this;
    }
}
