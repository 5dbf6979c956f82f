/*
 * Builds the blocked-numbers screen entirely in code and keeps its list in step with a search
 * field. onCreate stacks a header whose back arrow finishes the activity, a gradient search bar, a
 * title box, a shadow strip and a ListView, all inside one vertical LinearLayout. The list starts
 * with every entry from BlockDbHandler.getAll(). Each edit to the search text either runs
 * BlockDbHandler.search or reloads everything, then swaps a fresh AllBlockedNumbersAdapter onto
 * the ListView. The clear button only empties the text, so the text watcher is what restores the
 * full list.
 */
package com.calldorado.android.blocking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import localization.LocalizedStrings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.HeaderView;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.DisplayUtils;

import java.util.List;

/**
 * Activity that owns the search-driven list; its fields are read from the text watcher callbacks
 * as well as from onCreate.
 */
public class BlockedNumberListActivity extends Activity {
    /**
     * Replaced with a new instance on every search change rather than updated in place.
     */
    AllBlockedNumbersAdapter blockedNumbersAdapter;
    ListView listView;
    /**
     * Assigned after the text watcher is registered. It is only touched once the user edits the
     * text, so it is set by then.
     */
    SvgFontView clearButton;

    /**
     * The screen is built top to bottom in the order the views are added to layout, which is also
     * the on-screen order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);

        final ImageView backArrowImageView = new ImageView(this);


        // The back listener closes the activity. The icon callback is left empty, so tapping the
        // header icon does nothing.
        HeaderView header = new HeaderView(this, null, true, false,
                false, false, backArrowImageView, false, true, "a", LocalizedStrings.getInstance(this).blockedNumbersTitle, new HeaderView.IconBackListener() {
            @Override
            public final void onBackClicked() {
                DebugLog.log("BlockedNumberLiseActivity", "closing activity");
                finish();
            }

            @Override
            public final void onIconClicked() {

            }
        });

        // The status bar color can only be set from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        header.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(56, this)));
        layout.addView(header);

// Search layout
        LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams searchLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same side padding is applied left and right, converted from dp to pixels.
        searchLayout.setPadding(DisplayUtils.dpToPx(XMLAttributes.getInstance(this).getSidePaddingDp(), this), 0, DisplayUtils.dpToPx(XMLAttributes.getInstance(this).getSidePaddingDp(), this), 0);
        searchLayout.setLayoutParams(searchLayoutParams);
        searchLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        ClientConfig config = CalldoradoApplication.getInstance(this).getClientConfig();

        // The bar background is a left-to-right gradient from the client's gradient start color to
        // its accent color.
        searchLayout.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{config.getGradientStartColor(), config.getAccentColor()}));

        FrameLayout editLayout = new FrameLayout(this);
        // A width of 0 with weight 1 lets the edit frame take all width left over after the search
        // icon.
        LinearLayout.LayoutParams editWrapperParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        editLayout.setPadding(0, DisplayUtils.dpToPx(2, this), DisplayUtils.dpToPx(XMLAttributes.getInstance(this).getSidePaddingDp(), this), DisplayUtils.dpToPx(XMLAttributes.getInstance(this).getSidePaddingDp(), this));
        editLayout.setLayoutParams(editWrapperParams);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        final EditText searchInput = new EditText(this);
        searchInput.setHint(LocalizedStrings.getInstance(this).searchHint);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.clearFocus();
        searchInput.setTextColor(XMLAttributes.getInstance(this).getTextColor());
        // Re-applies a bordered background after every layout pass, and each call builds a new
        // drawable through createSearchFieldBackground.
        searchInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                DisplayUtils.setBackground(searchInput, createSearchFieldBackground(BlockedNumberListActivity.this));
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while the field holds at least one character.
                clearButton.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<BlockObject> blockedList;
                // A non-empty query filters through BlockDbHandler.search, while empty text,
                // including the empty text set by the clear button, reloads the whole list. Either
                // path replaces the adapter rather than changing its data.
                if (s.length() > 0) {
                    blockedList = new BlockDbHandler(BlockedNumberListActivity.this).search(s.toString());
                    blockedNumbersAdapter = new AllBlockedNumbersAdapter(BlockedNumberListActivity.this, blockedList);
                    blockedNumbersAdapter.notifyDataSetChanged();
                } else {
                    blockedList = new BlockDbHandler(BlockedNumberListActivity.this).getAll();
                    blockedNumbersAdapter = new AllBlockedNumbersAdapter(BlockedNumberListActivity.this, blockedList);
                    blockedNumbersAdapter.notifyDataSetChanged();
                }
                // Depends on listView already being assigned, which happens later in onCreate. Any
                // text change fired before that point would dereference a null listView.
                listView.setAdapter(blockedNumbersAdapter);
            }
        });

        editLayout.addView(searchInput, params2);

        FrameLayout.LayoutParams removeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        clearButton = new SvgFontView(this, "\ue927");
        clearButton.setSize(20);
        // Pins the clear icon to the right edge of the edit frame, centered vertically and drawn
        // over the end of the EditText.
        removeParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        removeParams.setMargins(0,0, DisplayUtils.dpToPx(5,this), 0);
        clearButton.setColor(XMLAttributes.getInstance(this).getTextColor());
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text makes the watcher hide this button and show the full list
                // again.
                searchInput.setText("");
            }
        });

        editLayout.addView(clearButton, removeParams);

        searchLayout.addView(editLayout);


        // A zero-size focusable view added next to the field takes the initial focus, so the
        // search field does not start focused.
        View dummyV = new LinearLayout(this);

        dummyV.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        dummyV.setFocusable(true);
        dummyV.setFocusableInTouchMode(true);
        searchLayout.addView(dummyV);
        dummyV.requestFocus();

        LinearLayout.LayoutParams searchButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        searchButtonLayoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(7, this));
        // The search icon has no click listener; filtering happens only through the text watcher.
        SvgFontView searchButton = new SvgFontView(this, "\ue92e");
        searchButton.setColor(config.getSearchIconColor());
        searchLayout.addView(searchButton, searchButtonLayoutParams);

        layout.addView(searchLayout);

// Title box
        String titleBoxText = LocalizedStrings.getInstance(this).blockedListHeader;

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setContentDescription("Header Layout");
        TextView textView = new TextView(this);
        textView.setContentDescription("HeaderText");
        textView.setTextSize(XMLAttributes.getInstance(this).getHeaderTextSize());
        textView.setTextColor(XMLAttributes.getInstance(this).getTextColor());
        textView.setTypeface(null, Typeface.BOLD);
        textView.setText(titleBoxText);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Padding in dp becomes pixels through applyDimension and is rounded up. For example, 5dp
        // at density 2.625 gives 13.125, and ceil makes it 14px.
        textView.setPadding((int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHeaderTextPaddingDp(), getResources().getDisplayMetrics())), 0, 0, 0);

        // The same vertical padding value is used for the top and bottom of the title box.
        relativeLayout.setPadding(0, (int) (Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHeaderVerticalPaddingDp(), getResources().getDisplayMetrics()))), 0,
                (int) (Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(this).getHeaderVerticalPaddingDp(), getResources().getDisplayMetrics()))));
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        relativeLayout.setBackgroundColor(XMLAttributes.getInstance(this).getCardColor());
        relativeLayout.addView(textView, textViewParams);
        layout.addView(relativeLayout);


        FrameLayout shadow = new FrameLayout(this);
        LinearLayout.LayoutParams shadowparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(4, this));
        // A 4dp strip under the title box fades from a translucent black at the top to fully
        // transparent.
        int[] shadowColors = new int[]{Color.parseColor("#40000000"), 0x00000000};
        shadow.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors));
        shadow.setLayoutParams(shadowparams);
        layout.addView(shadow);


        // Initial contents are every stored blocked entry, unfiltered.
        BlockDbHandler blockDbHandler = new BlockDbHandler(this);
        List<BlockObject> blockedNumbers = blockDbHandler.getAll();

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blockedNumbersAdapter = new AllBlockedNumbersAdapter(this, blockedNumbers);

        listView = new ListView(this);
        listView.setLayoutParams(listParams);
        listView.setAdapter(blockedNumbersAdapter);
        layout.addView(listView);


        layout.setBackgroundColor(XMLAttributes.getInstance(this).getBackgroundColor());


        this.setContentView(layout);
    }

    // Rectangle with a white 1dp border, used as the search field background
    static GradientDrawable createSearchFieldBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(DisplayUtils.dpToPx(1, context), Color.parseColor("#FFFFFF"));
        // Fills the inside with the themed card color, and each call returns a separate drawable
        // instance.
        drawable.setColor(XMLAttributes.getInstance(context).getCardColor());
        return drawable;
    }

}
