/*
 * Integer event levels; BASIC, SDK and MEDIATION key AdEvents.eventLevelMap, while NONE has no
 * entry.
 */
package com.adsdk.android.ads.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EventLevel {

    int NONE = 0;
    int BASIC = 1;
    int SDK = 2;
    int MEDIATION = 3;
}
