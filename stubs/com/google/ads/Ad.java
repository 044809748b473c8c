// Stand-in for the ads library's Ad type, which is not served by any registry: only the members
// this app calls.
package com.google.ads;

public interface Ad {
}
