/*
 * Builds a DemandConsentListener from a class name by reflection. create resolves and checks the
 * class, then hands it to the shared instance, whose internalCreate calls the no-argument
 * constructor. Each reflective failure is printed and turns into a null result.
 */
package com.adsdk.ads.consent;

import com.mopub.common.Preconditions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DemandConsentFactory {
    /**
     * Protected and non-final, so a subclass can put its own factory here and so change how
     * internalCreate builds listeners.
     */
    protected static DemandConsentFactory instance = new DemandConsentFactory();

    public static DemandConsentListener create(String className) {
        if (className != null) {
            try {
                // asSubclass throws ClassCastException when the named class does not implement
                // DemandConsentListener, and that exception is not caught here.
                Class<? extends DemandConsentListener> demandConsentClass = Class.forName(className)
                        .asSubclass(DemandConsentListener.class);
                return instance.internalCreate(demandConsentClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected DemandConsentListener internalCreate(Class<? extends DemandConsentListener> demandConsentClass) {
        Preconditions.checkNotNull(demandConsentClass);
        try {
            Constructor<? extends DemandConsentListener> consentClassConstructor = demandConsentClass.getDeclaredConstructor();
            // Lets a private or package-private no-argument constructor be used as well.
            consentClassConstructor.setAccessible(true);

            return consentClassConstructor.newInstance();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
