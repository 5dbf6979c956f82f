/*
 * Loads a ConsentCustomDialog by class name and returns the object from that class's static
 * getInstance method, called through ReflectionUtils. A null name, a missing class, a class that
 * is not a ConsentCustomDialog, or a failed reflective call yields null. The last three also print
 * a stack trace first.
 */
package com.adsdk.ads.consent;

import com.adsdk.common.ReflectionUtils;

public class ConsentDialogFactory {

    protected static ConsentDialogFactory instance;

    static {
        instance = new ConsentDialogFactory();
    }

    public static ConsentCustomDialog create (String clazzName) {
        if (clazzName != null) {
            Class<? extends ConsentCustomDialog> clazz;
            try {
                clazz = Class.forName(clazzName).asSubclass(ConsentCustomDialog.class);
                return (ConsentCustomDialog)new ReflectionUtils.MethodBuilder(clazz, "getInstance").setAccessible().setStatic(clazz).execute();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }
}
