/*
 * Adapts a list of call-log entries into rows that show an optional name, the number and a
 * checkbox marking whether that number is blocked. The checkbox state is derived by normalizing
 * the row's number with normalizeNumber and comparing its national part against a cached list read
 * from BlockDbHandler. Checking a box adds a BlockObject to the database and unchecking one
 * deletes it, and both reload the cache so later rows bind correctly. normalizeNumber is static
 * and produces a "number;code" string, which the block and lookup paths split on ";". Its fallback
 * path uses a shared country-code map that initCountryCodes fills lazily.
 */
package com.calldorado.android.blocking;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import androidx.core.widget.CompoundButtonCompat;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.XMLAttributes;
import com.calldorado.util.CountryCodeLoader;
import com.calldorado.util.DisplayUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Map;

/**
 * BaseAdapter whose rows reuse views through a ViewHolderCallLog stored in each row's tag.
 */
public class CallLogAdapter extends BaseAdapter {

    private Context context;
    private List<CallLogObject> callLogs;
    /**
     * Replaced each time loadBlockedNumbers runs, so the constructor guarantees it is set before
     * any checkbox callback.
     */
    private BlockDbHandler blockDb;
    /**
     * Cache of all stored blocked entries, read by isBlocked and refreshed after every add or
     * delete.
     */
    private List<BlockObject> blockedNumbers;

    public CallLogAdapter(Context context, List<CallLogObject> callLogs) {
        this.callLogs = callLogs;
        this.context = context;
        blockedNumbers = loadBlockedNumbers();
    }

    @Override
    public int getCount() {
        return callLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return callLogs.get(position);
    }

    /**
     * Uses the position itself as the id, so ids are not stable across list changes.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CallLogObject object = (CallLogObject) getItem(position);
        ViewHolderCallLog holder;

        // New rows get a horizontal layout holding the text column and then the checkbox, and the
        // holder is filled while those children are built.
        if (convertView == null) {
            holder = new ViewHolderCallLog();
            convertView = createRowLayout();
            ((LinearLayout) convertView).addView(createTextLayout(object, holder));
            ((LinearLayout) convertView).addView(createCheckBox(holder));
            convertView.setTag(holder);
        } else {

            holder = (ViewHolderCallLog) convertView.getTag();
        }

        // A new listener is attached on every bind because a recycled row now shows a different
        // entry.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Blocks only when the box is checked and the number is not already blocked, so a
                // duplicate add is skipped.
                if (isChecked && !isBlocked(object.getNumber())) {
                    // block the number
                    String normalizedNumber = normalizeNumber(context, object.getNumber());
                    // A number that fails to normalize (null, too short, or no separator) makes
                    // the tap change nothing in the database.
                    if (normalizedNumber != null && !normalizedNumber.isEmpty() && normalizedNumber.contains(";")) {
                        String number = normalizedNumber.split(";")[0];
                        // The -1 limit keeps a trailing empty field. For "0123;" it yields
                        // ["0123", ""], so index 1 exists, while split(";") without a limit would
                        // drop it and throw.
                        String countryISO = normalizedNumber.split(";", -1)[1];
                        BlockObject blockObject;
                        int type;
                        // Entries with a non-empty name are stored with type 5 and nameless ones
                        // with type 2.
                        if (object.getName() != null && object.getName().length() > 0) {
                            type = 5;
                        } else {
                            type = 2;
                        }
                        StatsReceiver.sendEvent(context, "call_blocking_calllog_save", null);
                        blockObject = new BlockObject(countryISO, number, type, object.getName());
                        blockDb.add(blockObject);
                        // Reloading right after the write keeps isBlocked consistent for later
                        // binds.
                        blockedNumbers = loadBlockedNumbers();
                    }
                } else if (!isChecked && isBlocked(object.getNumber())){
                    // unblock the number
                    String normalizedNumber = normalizeNumber(context, object.getNumber());
                    if (normalizedNumber != null && !normalizedNumber.isEmpty() && normalizedNumber.contains(";")) {
                        String number = normalizedNumber.split(";")[0];
                        String countryISO = normalizedNumber.split(";", -1)[1];
                        BlockObject blockObject;
                        StatsReceiver.sendEvent(context, "call_blocking_calllog_delete", null);
                        // The delete object is always built with type 2, whatever type was stored.
                        blockObject = new BlockObject(countryISO, number, 2, object.getName());
                        blockDb.delete(blockObject);
                        blockedNumbers = loadBlockedNumbers();
                    }
                }
            }
        });
        // Binding runs after the new listener is attached, so setChecked fires it. Because the
        // checked value equals isBlocked, neither branch of the listener acts.
        bindHolder(holder, object);
        return convertView;
    }



    private void bindHolder(ViewHolderCallLog holder, CallLogObject object) {
        if (isBlocked(object.getNumber())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // A missing or empty name hides the name view, so the number is the only text in the row.
        if (holder.nameView != null && (object.getName() != null && !object.getName().isEmpty())) {
            holder.nameView.setText(object.getName());
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setTextSize(18);
            holder.nameView.setTextColor(XMLAttributes.getInstance(context).getTextColor());
            holder.nameView.setTypeface(holder.nameView.getTypeface(), Typeface.BOLD);
        } else {
            holder.nameView.setVisibility(View.GONE);
        }

        if (holder.numberView != null) {
            // Empty numbers leave the view's current text unchanged.
            if (object.getNumber().length() > 0) {
                holder.numberView.setText(object.getNumber());
            }
        }


    }

    /**
     * Also replaces blockDb with a new handler as a side effect, then returns every stored entry.
     */
    private List<BlockObject> loadBlockedNumbers() {
       blockDb = new BlockDbHandler(context);
        return blockDb.getAll();


    }

    /**
     * Only the national part before ";" is compared, so the same digits are treated as blocked
     * under any country code.
     */
    private boolean isBlocked(String number) {
        String normalizedNumber = normalizeNumber(context, number);
        boolean result = false;
        if (normalizedNumber != null && !normalizedNumber.isEmpty() && normalizedNumber.contains(";")) {
            String localNumber = normalizedNumber.split(";")[0];
            // Every entry is scanned and logged. Any match sets the result, and no match or an
            // unnormalizable number leaves it false.
            for (BlockObject object : blockedNumbers) {
                DebugLog.log("CallLogAdapter", "block number = " + object.getNumber());
                DebugLog.log("CallLogAdapter", "Call log number = " + number);
                if (object.getNumber().equals(localNumber)) {
                    result = true;
                }
            }
        }


        return result;
    }

    private LinearLayout createRowLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(XMLAttributes.getInstance(context).getCardColor());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(DisplayUtils.dpToPx(XMLAttributes.getInstance(context).getSidePaddingDp(), context), 0, DisplayUtils.dpToPx(XMLAttributes.getInstance(context).getSidePaddingDp(), context), 0);

        return layout;
    }

    private AppCompatCheckBox createCheckBox(ViewHolderCallLog holder) {
        AppCompatCheckBox checkBox = new AppCompatCheckBox(context);
        // Both the checked and unchecked states use the client accent color, so the box tint does
        // not change with its state.
        ColorStateList colorStateList = new ColorStateList(new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}}, new int[]{CalldoradoApplication.getInstance(context).getClientConfig().getAccentColor(), CalldoradoApplication.getInstance(context).getClientConfig().getAccentColor()});
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dpToPx(10, context), 0, 0, 0); //left, top, right, bottom
        params.gravity = Gravity.CENTER_VERTICAL;

        checkBox.setLayoutParams(params);


        holder.checkBox = checkBox;
        return checkBox;
    }

    /**
     * Builds a vertical name-over-number column with weight 1, which takes the free width and
     * keeps the checkbox at the right end.
     */
    private LinearLayout createTextLayout(CallLogObject object, ViewHolderCallLog holder) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        linearLayoutParams.setMargins(0, DisplayUtils.dpToPx(10, context), 0, DisplayUtils.dpToPx(10, context)); //left, top, right, bottom
        layout.setLayoutParams(linearLayoutParams);
        // Name
        TextView name = new TextView(context);
        if (object.getName() != null && !object.getName().isEmpty()) {
            name.setText(object.getName());
            name.setTextSize(18);
            name.setTextColor(XMLAttributes.getInstance(context).getTextColor());
            name.setTypeface(name.getTypeface(), Typeface.BOLD);

        } else {
            name.setVisibility(View.GONE);
        }

        // Number
        TextView numbers = new TextView(context);
        numbers.setText(object.getNumber());
        numbers.setTextColor(XMLAttributes.getInstance(context).getTextColor());
        layout.addView(name);
        layout.addView(numbers);

        holder.nameView = name;
        holder.numberView = numbers;
        return layout;
    }

    class ViewHolderCallLog {

        TextView nameView;
        TextView numberView;
        AppCompatCheckBox checkBox;
    }

    /**
     * Returns "national;code" for international-looking input, "number;code" for local input, or
     * null for null or one-character input. For example, "+4512345678" parsed by the library gives
     * "12345678;45".
     */
    public static String normalizeNumber(Context context, String number) {
        // Fills the shared country-code map on first use, because the parse-failure fallback below
        // reads it.
        if (DisplayUtils.countryCodes == null) {
            initCountryCodes();
        }
        if (number != null && number.length() > 1) {
            String countrycode = "";
            // Only numbers starting with '+', "00" or '(' go through the international parser, and
            // anything else is treated as local.
            if (number.charAt(0) == '+' || number.substring(0, 2).equals("00") || number.charAt(0) == '(') {
                try {
                    // An empty default region means the parse succeeds only when the number
                    // carries its own country code.
                    Phonenumber.PhoneNumber pn = PhoneNumberUtil.getInstance().parse(number, "");
                    countrycode = pn.getCountryCode() + "";
                    return pn.getNationalNumber() + ";" + countrycode;
                } catch (NumberParseException e1) {

                    // Loop through all countrycodes and check if the beginning
                    // of the number equals a
                    // countrycode
                    for (Map.Entry<String, Integer> entry : DisplayUtils.countryCodes
                            .entrySet()) {
                        // Tries each code from the map in its iteration order and returns the
                        // first prefix match, so when several codes match, map order decides the
                        // split.
                        countrycode = entry.getValue() + "";
                        // For '+' input the code must follow the plus and the number must be
                        // longer than the code. For example, "+4412" with code 44 returns "12;44".
                        if (number.charAt(0) == '+'
                                && number.length() > countrycode.length()
                                && number.substring(1,
                                1 + countrycode.length()).equals(
                                countrycode)) {
                            return number.substring(1 + countrycode.length())
                                    + ";" + countrycode;
                        } else if (number.substring(0, 2).equals("00")
                                && number.length() > countrycode.length() + 1
                                && number.substring(2,
                                2 + countrycode.length()).equals(
                                countrycode)) {
                            // The "00" form works the same way but skips two characters. For
                            // example, "004412" with code 44 returns "12;44".
                            return number.substring(2 + countrycode.length())
                                    + ";" + countrycode;
                        } else if (number.charAt(0) == '('
                                && number.contains(")")
                                && number.length() > number.indexOf(')')
                                && number.substring(0, number.indexOf(')'))
                                .contains(countrycode)) {
                            // For '(' input the code only has to appear somewhere before ')', and
                            // everything after ')' is kept as the number.
                            return number
                                    .substring(number.indexOf(')') + 1) + ";"
                                    + countrycode;
                        }
                    }
                }
                // International-looking input that matches no known code yields null, which
                // callers treat as not blockable.
                return null;
            } else {

                if (DisplayUtils.getCountryInfo(context) != null) {
                    try {
                        countrycode = DisplayUtils.getCountryInfo(context).countryCode;
                    } catch(NullPointerException e){
                        // Returns the number without a ";", which makes the callers' contains(";")
                        // checks skip it.
                        return number;
                    }

                }
                // When no country info is available the code stays empty, giving a result like
                // "0123;".
                return number + ";" + countrycode;
            }
        }
        return null;
    }

    /**
     * Loads the map of country calling codes.
     */
    private static void initCountryCodes() {
        // Stores the loaded map in a static field on DisplayUtils, where every later call reuses
        // it.
        CountryCodeLoader cc = new CountryCodeLoader();
      DisplayUtils.countryCodes = cc.getCountryCodes();
    }
}
