// Stand-in for the caller-ID SDK's missing com.calldorado.util.AdvertisingIdTask: fetches the
// advertising id off the main thread. Play services are not here, so the id is a random UUID kept
// in the preferences file "calldorado.advertising" (the same id on every call).
package com.calldorado.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.UUID;

public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    public interface Callback {
        void onAdvertisingId(String id);
    }

    private final Context context;
    private final Callback callback;

    public AdvertisingIdTask(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        SharedPreferences prefs = context.getSharedPreferences("calldorado.advertising", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    @Override
    protected void onPostExecute(String id) {
        if (callback != null) {
            callback.onAdvertisingId(id);
        }
    }
}
