/*
 * Maps each package name to a key based on the app's version code, built once per package and
 * shared across the process through a concurrent map. getPackageSignature checks the map first. On
 * a miss it builds a StringSignature and keeps whichever key won the putIfAbsent race, so every
 * caller for one package gets the same key.
 */
package com.a.a.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.image.loader.key.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AppSignatureCache {
  private static final ConcurrentHashMap<String, Key> cache = new ConcurrentHashMap<>();

  public static Key getPackageSignature(Context context) {
    Key signature;
    String packageName = context.getPackageName();
    ConcurrentHashMap<String, Key> loadKeyMap = cache;
    Key key = loadKeyMap.get(packageName);
    if (key == null) {
      Key currentSignature = AppSignatureCache.createSignature(context);
      // Two threads can both miss and build keys; putIfAbsent keeps the first stored key and
      // returns it to the other thread, whose key is then dropped.
      signature = loadKeyMap.putIfAbsent(packageName, currentSignature);
      if (signature != null) {
        return signature;
      }
      return currentSignature;
    }
    return key;
  }

  // Uses the app's version code, or a random value when the package info is unavailable.
  private static Key createSignature(Context context) {
    PackageInfo packageInfo;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      packageInfo = null;
    }
    return new StringSignature(packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString());
  }
}
