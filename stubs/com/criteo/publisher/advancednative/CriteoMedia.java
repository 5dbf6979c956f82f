// Stand-in for the Criteo Publisher SDK (com.criteo.publisher:criteo-publisher-sdk 4.x), not rebuilt here:
// an image of a native ad, by its url.
package com.criteo.publisher.advancednative;

import java.net.URL;

public class CriteoMedia {
    private final URL imageUrl;

    public CriteoMedia(URL imageUrl) {
        this.imageUrl = imageUrl;
    }

    public URL getImageUrl() {
        return imageUrl;
    }
}
