package com.solberen.bidder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import dalvik.system.DexClassLoader;

/** The remote SDK loader: its server is a placeholder host, so every fetch fails. */
@RunWith(RobolectricTestRunner.class)
public class ClassLoaderManagerTest {

    private static class Store implements KeyValueStore {
        final Map<String, String> values = new HashMap<>();

        public String getString(String key, String defaultValue) {
            return values.containsKey(key) ? values.get(key) : defaultValue;
        }

        public void putString(String key, String value) {
            values.put(key, value);
        }
    }

    @Test
    public void failedFetchWithoutAValidStoredSdkReportsFailureAndDropsTheTamperedFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a stored SDK whose hash no longer matches the one recorded for it
        File stored = new File(context.getFilesDir(), "monetcore.dex");
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write(new byte[]{1, 2, 3});
        }
        Store preferences = new Store();
        preferences.putString("hashKey", "0123456789abcdef0123456789abcdef");
        preferences.putString("eTag", "\"old\"");

        final int[] loaded = new int[1];
        final int[] failed = new int[1];
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new ClassLoaderManager(context, executor, preferences, new Store(), new AppMonetConfiguration("app-1"))
                .loadAsync(new ClassLoaderCallback<DexClassLoader>() {
                    public void onLoaded(DexClassLoader loader) {
                        loaded[0]++;
                    }

                    public void onFailure() {
                        failed[0]++;
                    }
                });
        executor.shutdown();
        executor.awaitTermination(60, TimeUnit.SECONDS);

        assertEquals(0, loaded[0]);
        assertEquals(1, failed[0]);
        assertFalse(stored.exists());
        assertEquals("", preferences.getString("eTag", null));
        assertEquals("", preferences.getString("hashKey", null));
    }
}
