/*
 * Builds a phone-number search bar pinned to the right edge: a 200x54 dp container holding a
 * single-line EditText, with a 58 dp icon view stacked over the container's right end. The field's
 * focus listener and its editor-action listener both write a search-field-focused flag into the
 * client config reached through CalldoradoApplication. The Done and Go editor actions, the raw
 * action id 0xff, and any Back key event dispatched to this view all call the DoneKey callback,
 * which stays null and is skipped until setDoneKey is called.
 */
package com.calldorado.android.search_dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import internal.BitmapProvider;
import com.calldorado.android.CalldoradoApplication;
import internal.DrawableHelper;

public class BadgeView extends FrameLayout {

    private static final String TAG = BadgeView.class.getSimpleName();

    private EditText searchField;
    /**
     * Receives the finish signal; it is null until setDoneKey runs, and every call site checks for
     * null before using it.
     */
    private DoneKey doneKey;

    public interface DoneKey {
        public void onDone();
    }

    public BadgeView(Context context) {
        super(context);
        init(context);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Lets the frame itself hold focus in touch mode, so key events such as Back can reach
        // dispatchKeyEvent below even when the field is not focused.
        setFocusableInTouchMode(true);

        // The bar is added before the icon, so in this FrameLayout the icon is the later child and
        // is drawn over the bar's right end.
        addSearchBar(context);
        addIcon(context);
    }

    public void setDoneKey(DoneKey doneKey) {
        this.doneKey = doneKey;
    }

    private void addSearchBar(final Context context) {
        FrameLayout searchLayout = new FrameLayout(context);
        searchLayout.setId(1002);
        // Each dp value is converted with the screen density and rounded up; at density 1.5 the
        // 200x54 dp box becomes 300x81 px, and a null context gives 0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((context != null ?
                (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 200.0f, context.
                                getResources().getDisplayMetrics())) : 0),
                (context != null ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 54.0f, context.
                                getResources().getDisplayMetrics())) : 0));

        params.gravity = Gravity.CENTER_VERTICAL |
                Gravity.RIGHT;
        // The 5 dp right margin sets the container slightly left of the icon, which has no margin,
        // so the icon's 58 dp width overlaps the last 53 dp of the container.
        params.rightMargin = (context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics())) : 0);

        searchLayout.setLayoutParams(params);
        searchLayout.setBackgroundDrawable(DrawableHelper.fromBitmap(context, BitmapProvider.getBitmap(context, 12)));

        searchField = new EditText(context);
        searchField.setInputType(InputType.TYPE_CLASS_PHONE);
        searchField.setTextColor(Color.BLACK);
        searchField.setHintTextColor(Color.LTGRAY);
        searchField.setHint("Search number...");
        searchField.setTypeface(null, Typeface.BOLD);
        searchField.setId(1003);
        // The 55 dp right padding keeps typed text clear of the icon overlapping the container's
        // right end; the 25 dp left padding insets the text from the left edge.
        searchField.setPadding((context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25.0f, context.getResources().getDisplayMetrics())) : 0),
                0, (context != null ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 55.0f, context.
                                getResources().getDisplayMetrics())) : 0), 0);

        // Removing the EditText's own background lets the container's bitmap background show
        // through as the visible bar.
        searchField.setBackgroundDrawable(null);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        searchField.setMaxLines(1);
        searchField.setSingleLine(true);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The focused flag is cleared for every editor action, before the action id is
                // checked.
                CalldoradoApplication.getInstance(context).getClientConfig().setSearchFieldFocused(false);
                // Only these three ids count as finishing input; any other action returns false so
                // the default editor handling still runs.
                if (actionId == 0xff || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    if (doneKey != null) {
                        doneKey.onDone();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Track whether the search field has focus
        searchField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CalldoradoApplication.getInstance(context).getClientConfig().setSearchFieldFocused(true);
                } else {
                    CalldoradoApplication.getInstance(context).getClientConfig().setSearchFieldFocused(false);
                }
            }
        });

        LayoutParams etParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        searchField.setLayoutParams(etParams);

        searchLayout.addView(searchField);
        addView(searchLayout);
    }

    /**
     * Function for initializing the search icon that is displayed in the search bar
     */
    private void addIcon(Context context) {
        ImageView searchIcon = new ImageView(context);
        searchIcon.setId(1001);
        // The icon is a 58 dp square, right-aligned and vertically centred like the container,
        // with uneven padding of 5, 4, 8 and 4 dp (left, top, right, bottom) around its bitmap.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(context != null ?
                (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 58.0f, context.getResources().getDisplayMetrics())) : 0, (context != null ?
                (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 58.0f, context.getResources().getDisplayMetrics())) : 0));
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        searchIcon.setLayoutParams(params);
        if (context != null) {
            TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics());
        }
        searchIcon.setPadding(context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics())) : 0,
                (context != null ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.
                                getResources().getDisplayMetrics())) : 0), (context != null ?
                (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8.0f, context.getResources().getDisplayMetrics())) : 0),
                (context != null ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.
                                getResources().getDisplayMetrics())) : 0));

        searchIcon.setImageBitmap(BitmapProvider.getBitmap(context, 10));

        addView(searchIcon);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (doneKey != null) {
                doneKey.onDone();
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
}
