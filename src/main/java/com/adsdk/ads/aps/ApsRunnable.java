/*
 * A Runnable that can also be given a key-value string through setKv.
 */
package com.adsdk.ads.aps;

public interface ApsRunnable extends Runnable {

    void setKv(String amazonKv);
}
