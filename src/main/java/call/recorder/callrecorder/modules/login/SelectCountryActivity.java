/*
 * Shows a searchable, letter-indexed list of country entries and returns the one the user taps.
 * Each entry is a '#'-separated string from DurationFormatter.getCountryCodes. onCreate copies the
 * entries into filteredItems, and the adapter, the sidebar index built by updateLetters and the
 * click handler all share that list, so every position refers to it as it currently stands. Typing
 * in the search box rebuilds filteredItems and letterPositions together. Tapping a row stores its
 * fields in MmkvPrefs, posts a ChooseAreaEvent and finishes with an OK result. A layout listener,
 * registered only between onResume and onPause, hides the letter sidebar while the container is
 * shrunk by more than a third of the screen height.
 */
package call.recorder.callrecorder.modules.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.external.CodePointDecoder;
import call.recorder.callrecorder.external.views.quicksidebarview.HeaderSideBarAdapter;
import call.recorder.callrecorder.external.views.quicksidebarview.QuickSideBarListener;
import call.recorder.callrecorder.external.views.quicksidebarview.QuickSideBarTipsView;
import call.recorder.callrecorder.external.views.quicksidebarview.QuickSideBarView;
import call.recorder.callrecorder.modules.event.ChooseAreaEvent;
import call.recorder.callrecorder.util.DurationFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCountryActivity extends AppCompatActivity implements View.OnLayoutChangeListener, QuickSideBarListener {
    /**
     * Full, unfiltered entry list; it is not changed after onCreate and is the source that every
     * new search text is filtered from.
     */
    private String[] allCountries;
    private View countryContainer;
    private CountryAdapter countryAdapter;
    private QuickSideBarView quickSideBar;
    private RecyclerView countryList;
    private EditText searchInput;
    private QuickSideBarTipsView tipsView;
    /**
     * Entries currently shown, in display order. The same list object is handed to the adapter and
     * is cleared and refilled in place, so adapter positions, letterPositions values and click
     * positions all index into it.
     */
    private List<String> filteredItems;
    private int displayHeight = 0;
    /**
     * Minimum change in the container's bottom edge that flips the sidebar's visibility; set to
     * one third of the display height in onCreate.
     */
    private int keyboardThreshold = 0;
    /**
     * Maps each sidebar letter to the index of its first entry in filteredItems. updateLetters
     * only adds missing keys, so this map must be cleared before it is rebuilt.
     */
    private HashMap<String, Integer>  letterPositions = new HashMap<>();
    private int selectedIndex = 0;   // 选中的索引，用于初始滚动定位

    /**
     * Holds field 2 of each entry in allCountries order, parallel with dialCodes by index, and is
     * used only to find the initial selection.
     */
    private ArrayList<String> countryNames = new ArrayList<>();   // 国家名列表
    private ArrayList<String> dialCodes = new ArrayList<>();   // 区号列表
    /**
     * Compared with each row's name in onBindViewHolder to decide the highlight; stays empty when
     * onCreate finds no matching entry.
     */
    private String selectedCountryName = "";   // 选中的国家名

    public SelectCountryActivity() {
        this.filteredItems = new ArrayList();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.select_country_layout);
        this.countryContainer = findViewById(R.id.select_country_container);
        this.displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        // For example, a 1920-pixel display gives a threshold of 640.
        keyboardThreshold = displayHeight / 3;
        this.countryList = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.quickSideBar = (QuickSideBarView) this.findViewById(R.id.quick_side_bar_view);
        this.tipsView = (QuickSideBarTipsView) this.findViewById(R.id.quick_side_bar_tips_view);
        this.quickSideBar.setOnQuickSideBarTouchListener(this);
        this.countryAdapter = new CountryAdapter();
        this.allCountries = DurationFormatter.getCountryCodes(this);

        // Starts with every entry visible, while allCountries itself stays untouched for later
        // filtering.
        for (String item : allCountries) {
            this.filteredItems.add(item);
        }

        this.countryAdapter.setData(this.filteredItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        this.countryList.setLayoutManager(layoutManager);
        // Builds the sidebar letters and letterPositions from the full list before the adapter is
        // attached.
        updateLetters();
        this.countryList.setAdapter(this.countryAdapter);
        // Sticky headers are grouped by the ids returned from CountryAdapter.getHeaderId.
        this.countryList.addItemDecoration(new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(this.countryAdapter));
        this.countryAdapter.setItemClickListener(new ItemClickListener() {
            public void onItemClick(View itemView, int position) {
                // Guards against a position that no longer exists after filtering has shrunk or
                // emptied the list.
                if (filteredItems.size() <= 0) {
                    return;
                }
                if (position >= filteredItems.size()) {
                    return;
                }
                Intent intent = SelectCountryActivity.this.getIntent();
                // Entry fields: 0 is the label, 1 the section, 2 the code that is saved and
                // matched later, and 3 the dial code.
                String[] spitted = filteredItems.get(position).split("#");
                String countryLabel = spitted[0];
                String countryCode = spitted[2];
                String countryArea = spitted[3];
                // Preferences and the event are written only when all three fields are non-empty;
                // the activity still closes with an OK result either way.
                if (! TextUtils.isEmpty(countryCode)
                        && ! TextUtils.isEmpty(countryArea)
                        && ! TextUtils.isEmpty(countryLabel)) {
                    MmkvPrefs.put("preferences_search_country", countryCode);
                    MmkvPrefs.put("preferences_country_area", countryArea);
                    MmkvPrefs.put("preferences_country_label", countryLabel);
                    org.greenrobot.eventbus.EventBus.getDefault().post(
                            new ChooseAreaEvent()
                    );
                }
                // -1 is Activity.RESULT_OK. The launching intent is passed back as the result data
                // without being modified here.
                SelectCountryActivity.this.setResult(-1, intent);
                // Hides the soft keyboard that the search box may have opened before the activity
                // closes.
                InputMethodManager imm = (InputMethodManager)SelectCountryActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                SelectCountryActivity.this.finish();
            }
        });
        this.searchInput = (EditText)this.findViewById(R.id.et_select_country_search);
        // Code saved by an earlier selection, or empty if none has been saved.
        String search_country_code = MmkvPrefs.get("preferences_search_country", "");

        int index;
        int j;

        // Splits every entry once to build the parallel lookup lists used to pick the initial
        // selection.
        for(index = 0, j = this.allCountries.length; index < j; ++index) {
            String[] spitted = allCountries[index].split("#");
            countryNames.add(spitted[2]);
            dialCodes.add(spitted[3]);
        }

        // With nothing saved, the default comes from getDeviceCountryCode prefixed with '+'. For
        // example, a value of 44 becomes "+44", and the first entry whose dial code equals it
        // exactly is selected.
        if (TextUtils.isEmpty(search_country_code)) {
            String sims_area_code = "+" + DurationFormatter.getDeviceCountryCode();

            for (index = 0; index < dialCodes.size(); index++) {
                if (sims_area_code.equals(dialCodes.get(index))) {
                    String countryName = countryNames.get(index);
                    selectedIndex = index;
                    selectedCountryName = countryName;
                    break;
                }
            }
        } else {
            // Otherwise the saved code is compared with field 2, and the first equal entry wins.
            for (index = 0; index < countryNames.size(); index++) {
                String countryCode = countryNames.get(index);
                if (search_country_code.equals(countryCode)) {
                    selectedCountryName = countryCode;
                    selectedIndex = index;
                    break;
                }
            }
        }
        // Targets the row five above the selection so the selected row lands a few rows into the
        // visible list; for example, index 40 targets 35.
        this.countryList.scrollToPosition(selectedIndex - 5);
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list and the letter index are both emptied first so that each keystroke
                // rebuilds them from allCountries.
                filteredItems.clear();
                letterPositions.clear();
                int j;
                if (!TextUtils.isEmpty(s)) {
                    int i = 0;
                    for (j = SelectCountryActivity.this.allCountries.length; i < j; ++i) {
                        String[] spitted = SelectCountryActivity.this.allCountries[i].split("#");
                        String iso = spitted[2];
                        String dialcodeString = spitted[3];
                        // Case-insensitive prefix match on field 2 or on the dial code, with or
                        // without a typed '+'. Typing 44 matches "+44" through the second test,
                        // typing +44 matches it through the third, and typing ab matches any
                        // field-2 value starting with AB.
                        if (iso.toLowerCase().startsWith(s.toString().toLowerCase())
                                || dialcodeString.toLowerCase().startsWith("+" + s.toString().toLowerCase())
                                || dialcodeString.toLowerCase().startsWith(s.toString().toLowerCase())) {
                            SelectCountryActivity.this.filteredItems.add(SelectCountryActivity.this.allCountries[i]);
                        }
                    }
                } else {
                    for (int i = 0; i < SelectCountryActivity.this.allCountries.length; ++i) {
                        SelectCountryActivity.this.filteredItems.add(SelectCountryActivity.this.allCountries[i]);
                    }
                }

                // An empty result clears the adapter instead of passing it an empty list.
                if (filteredItems.size() > 0) {
                    countryAdapter.setData(filteredItems);
                } else {
                    countryAdapter.clear();
                }

                updateLetters();
                // Keeps the cursor at the end of the typed text.
                searchInput.setSelection(s.toString().length());
            }
        });
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.countryContainer.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.countryContainer.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // A zero bottom on either side is ignored. A drop of more than keyboardThreshold hides the
        // sidebar, and a rise of the same size shows it again. For example, with a threshold of
        // 640, a bottom moving from 1800 to 1000 hides it; smaller changes leave it as it is.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > this.keyboardThreshold) {
            quickSideBar.setVisibility(View.INVISIBLE);
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardThreshold) {
            quickSideBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLetterChanged(final String letter, final int position, final float height) {
        this.tipsView.showLetter(letter, position, height);
        // Letters missing from the current filtered list only show the tip and do not scroll.
        if (letterPositions.containsKey(letter)) {
            this.countryList.scrollToPosition(letterPositions.get(letter));
        }
    }

    @Override
    public void onTouchStateChanged(boolean onTouching) {
        this.tipsView.setVisibility((onTouching ? View.VISIBLE : View.INVISIBLE));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so that only the toolbar_title view shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getResources().getString(R.string.text_area_title));
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before leaving the screen through the back action.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                onBackPressed();
            }
        });
    }

    /**
     * Walks filteredItems in order and records the first index of each section's uppercase
     * initial, with the "Recommended" section mapped to '#'. For example, sections Recommended,
     * Recommended, A, A, B give the letters #, A, B at 0, 2 and 4. Sidebar order follows list
     * order, so entries need to be grouped by section. Each section field must be non-empty, or
     * substring throws.
     */
    private void updateLetters() {
        List<String> letterList = new ArrayList<String>();
        for (int i = 0; i < filteredItems.size(); ++i) {
            String[] spitted = filteredItems.get(i).split("#");
            if (TextUtils.equals(spitted[1].toUpperCase(), "Recommended".toUpperCase())) {
                spitted[1] = "#";
            }
            String letter = spitted[1].substring(0, 1).toUpperCase();
            if (!letterPositions.containsKey(letter)) {
                letterPositions.put(letter, i);
                letterList.add(letter);
            }
        }
        quickSideBar.setLetters(letterList);
    }

/**
 * Binds filtered entries to rows and supplies the sticky section headers. It reads
 * selectedCountryName and letterPositions from the activity, so those must be up to date before
 * rows are bound.
 */
private class CountryAdapter extends HeaderSideBarAdapter<RecyclerView.ViewHolder> implements com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private ItemClickListener itemClickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_rates_country_item, parent, false);
            return new RecyclerView.ViewHolder(inflate) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rvViewHolder, final int position) {
            final View itemView = rvViewHolder.itemView;
            View bottomLineView = itemView.findViewById(R.id.divider);
            final TextView tvAreaCode = (TextView) itemView.findViewById(R.id.tv_area_code);
            final TextView tvCountryName = (TextView) itemView.findViewById(R.id.tv_country_name);
            final TextView flagIcon = (TextView) itemView.findViewById(R.id.flag_icon);
            final ImageView selectedImg = (ImageView) itemView.findViewById(R.id.img_selected_country);
            // A flag that fails to decode with NumberFormatException is shown as its raw text.
            String flag = getItem(position).getFlag();
            try {
                flag = CodePointDecoder.decodeCodePoints(flag);
            } catch (final NumberFormatException ignored) {
            }

            flagIcon.setText(flag);

            final String areaCode = getItem(position).getDialCode();
            final String countryName = getItem(position).getName();
            tvAreaCode.setText(areaCode);
            tvCountryName.setText(countryName);

            // The selected entry gets a visible check image and primary-colored text; every other
            // row is reset, because recycled views keep their earlier state.
            if (countryName.equals(selectedCountryName)) {
                selectedImg.setVisibility(View.VISIBLE);
                tvAreaCode.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvCountryName.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                selectedImg.setVisibility(View.GONE);
                tvAreaCode.setTextColor(getResources().getColor(R.color.text_color_main));
                tvCountryName.setTextColor(getResources().getColor(R.color.text_color_main));
            }
            // The click handler captures the position at bind time, and the activity re-checks
            // that position against filteredItems before using it.
            if (itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {

                        itemClickListener.onItemClick(itemView, position);
                    }
                });
            }

            // 获得section
            if (position + 1 < getItemCount()) {
                // Looks at the next row's section. When that row is the first of its group in
                // letterPositions, the current row ends a group and gets a full-width divider;
                // otherwise it gets an inset one. The lookup uses the whole section text, so it
                // only hits when that text equals a stored key such as "A" or "#". For example, if
                // group B starts at 4, row 3 gets the full divider.
                String cuurentSection = getItem(position + 1).getSection();
                if (cuurentSection != null && TextUtils.equals(cuurentSection.toUpperCase(), "Recommended".toUpperCase())) {
                    cuurentSection = "#";
                }
                if (letterPositions.containsKey(cuurentSection)) {
                    if (position == (letterPositions.get(cuurentSection) - 1)) {
                        bottomLineView.setBackground(getResources().getDrawable(R.drawable.divider_select_country_list_item_full));
                    } else {
                        bottomLineView.setBackground(getResources().getDrawable(R.drawable.divider_select_country_list_item_underfill));
                    }
                } else {
                    bottomLineView.setBackground(getResources().getDrawable(R.drawable.divider_select_country_list_item_underfill));
                }
            } else {
                // The final row gets the full-width divider.
                if (position == getItemCount() - 1) {
                    bottomLineView.setBackground(getResources().getDrawable(R.drawable.divider_select_country_list_item_full));
                } else {
                    bottomLineView.setBackground(getResources().getDrawable(R.drawable.divider_select_country_list_item_underfill));
                }
            }
        }

        // 头部 id：分组首字母
        @Override
        public long getHeaderId(final int n) {
            // Rows sharing a first character share a header, because the id is that character's
            // code; for example, 'A' gives 65. "Recommended" is mapped to '#' so that it lines up
            // with the sidebar's '#' letter. The section must be non-null and non-empty.
            String section = getItem(n).getSection();
            if (TextUtils.equals(section.toUpperCase(), "Recommended".toUpperCase())) {
                section = "#";
            }
            return section.charAt(0);
        }

        // 创建分组头部
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent) {
            // Header views are plain holders. onBindHeaderViewHolder fills in the getSection()
            // text as-is, without the '#' mapping used for ids.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.quicksidebar_view_header, parent, false);
            return new RecyclerView.ViewHolder(inflate) {};
        }

        // 绑定分组头部
        @Override
        public void onBindHeaderViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
            ((TextView)viewHolder.itemView.findViewById(R.id.tv_quick_side_bar_header)).setText(String.valueOf(this.getItem(n).getSection()));
        }

        /**
         * Must be set before rows are bound, since onBindViewHolder only attaches click handlers
         * while a listener exists.
         */
        public void setItemClickListener(final ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }


    /**
     * Callback for a tapped row, given its adapter position within filteredItems.
     */
    interface ItemClickListener {
        void onItemClick(final View itemView, final int position);
    }
}
