// Stand-in for the Criteo Publisher SDK (com.criteo.publisher:criteo-publisher-sdk 4.x), not rebuilt here:
// an ad size in dp.
package com.criteo.publisher.model;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
