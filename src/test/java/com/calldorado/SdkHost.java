package com.calldorado;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;

/** Test helper: the phone around the caller-ID SDK (its contacts and call log: ContactsHost), and its views. */
public final class SdkHost {

    private SdkHost() {
    }

    /** The SDK keeps one instance per process; each test has a process (Application) of its own. */
    public static Application start() {
        AppStart.freshProcess();
        ContactsHost.install();
        return AppStart.app();
    }

    public static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        AppStart.deliver(intent);
    }

    /** The texts shown in the view and its children. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The view in the tree that shows this text. */
    public static TextView find(View view, String text) {
        return (TextView) find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the control that shows this text: the view itself or the nearest clickable parent. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
