// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.QuickActionView: the row of
// quick actions under the caller window's card (SMS, block, mute, remind, close), each reported to
// the QuickActionListener.
package com.calldorado.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import localization.LocalizedStrings;

import com.calldorado.android.XMLAttributes;

import java.util.ArrayList;

public class QuickActionView extends LinearLayout {

    public static final int TYPE_SMS = 1;
    public static final int TYPE_BLOCK = 2;
    public static final int TYPE_MUTE = 3;
    public static final int TYPE_REMINDER = 4;
    public static final int TYPE_DISMISS = 8;

    public interface QuickActionListener {
        void onSmsClicked();

        void onBlockClicked();

        void onMuteClicked();

        void onReminderClicked();

        void onDismissClicked();

        void onCustomActionClicked();
    }

    private final ArrayList<QuickActionItem> items = new ArrayList<>();
    private final QuickActionListener listener;

    public QuickActionView(Context context, QuickActionListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setBackgroundColor(XMLAttributes.getInstance(context).getQuickActionBackgroundColor());
        LocalizedStrings strings = LocalizedStrings.getInstance(context);
        addItem(TYPE_SMS, "\ue906", strings.quickActionSms);
        addItem(TYPE_BLOCK, "\ue936", strings.quickActionBlock);
        addItem(TYPE_MUTE, "\ue902", strings.quickActionMute);
        addItem(TYPE_REMINDER, "\ue904", strings.quickActionReminder);
        addItem(TYPE_DISMISS, "\ue927", strings.quickActionDismiss);
    }

    private void addItem(final int type, String glyph, String text) {
        QuickActionItem item = new QuickActionItem(getContext(), type, glyph, text);
        item.getIcon().setColor(XMLAttributes.getInstance(getContext()).getQuickActionTextColor());
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(type);
            }
        });
        items.add(item);
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void onItemClicked(int type) {
        if (listener == null) {
            return;
        }
        switch (type) {
            case TYPE_SMS:
                listener.onSmsClicked();
                break;
            case TYPE_BLOCK:
                listener.onBlockClicked();
                break;
            case TYPE_MUTE:
                listener.onMuteClicked();
                break;
            case TYPE_REMINDER:
                listener.onReminderClicked();
                break;
            case TYPE_DISMISS:
                listener.onDismissClicked();
                break;
            default:
                break;
        }
    }

    /** The items in row order. */
    public ArrayList<QuickActionItem> getItems() {
        return items;
    }

    /** The spam look: spam background, icons in the spam text colour. */
    public void applySpamStyle() {
        XMLAttributes attributes = XMLAttributes.getInstance(getContext());
        setBackgroundColor(attributes.getSpamColor());
        for (QuickActionItem item : items) {
            item.getIcon().setColor(attributes.getQuickActionSpamTextColor());
        }
    }
}
