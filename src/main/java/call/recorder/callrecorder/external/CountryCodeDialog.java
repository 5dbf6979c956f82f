/*
 * Shows a dialog listing countries with dial codes, grouped under sticky letter headers, and
 * records the country the user taps. The constructor inflates the layout, then loads a string
 * array, builds the first-position-per-letter map that the adapter uses for dividers, and picks an
 * initial selection. That selection comes from the saved country name or, when none is saved, from
 * the device's country code. Tapping a complete row saves the name and code, posts a
 * ChooseAreaEvent and dismisses. Each time the window gains focus it is resized to 85% of the
 * screen width and 80% of its height.
 */
package call.recorder.callrecorder.external;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.external.views.quicksidebarview.HeaderSideBarAdapter;
import call.recorder.callrecorder.modules.event.ChooseAreaEvent;
import call.recorder.callrecorder.util.DurationFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择国家区号的弹窗
 */
public class CountryCodeDialog extends Dialog {
    private final Context context;
    private RecyclerView recyclerView;
    /**
     * Raw "#"-separated entries in array order; adapter positions and click positions index into
     * this list.
     */
    private List<String> entries = new ArrayList<>();
    private CountryAdapter adapter;
    private String[] countryCodes;
    /**
     * Parallel to entries: index i holds the third field of entry i, and codes below holds its
     * fourth field.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> codes = new ArrayList<>();
    /**
     * Maps an upper-cased first letter, with the Recommended section mapped to "#", to the lowest
     * entry position in that group.
     */
    private HashMap<String, Integer> sectionIndex = new HashMap<>();
    /**
     * Set once in initData; the row whose name equals it shows the pressed check icon.
     */
    private String selectedName = "";
    private int selectedPosition = 0;

    public CountryCodeDialog(Context context) {
        super(context);
        this.context = context;
        // initView must run first because initData uses the recyclerView it assigns.
        initView();
        initData();
    }

    private void initView() {
        View contentView = View.inflate(context, R.layout.listview_dialog, null);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        setContentView(contentView);
    }

    private void initData() {
        adapter = new CountryAdapter();
        countryCodes = context.getResources().getStringArray(R.array.country_codes_array);
        for (String l : countryCodes) {
            entries.add(l);
        }
        adapter.setData(entries);

        // 构建字母分组索引
        buildSectionIndex();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // The decoration asks the adapter for getHeaderId, and consecutive rows with the same id
        // share one sticky header.
        com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration decor = new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(decor);

        // A saved country name takes precedence over the device's country code when choosing the
        // preselected row.
        String countryName = MmkvPrefs.get("preferences_search_country", "");
        String[] tempEntries;
        for (int i = 0; i < countryCodes.length; i++) {
            String entry = countryCodes[i];
            tempEntries = entry.split("#");
            names.add(tempEntries[2]);
            codes.add(tempEntries[3]);
        }

        if (TextUtils.isEmpty(countryName)) {
            // 用户没有选择过时，按当前区号匹配默认选中项
            String code = "+" + DurationFormatter.getDeviceCountryCode();
            // The comparison needs the stored code to include the plus sign: if the device code is
            // 44, "+44" must equal an entry's fourth field. With no match, selectedPosition stays
            // 0.
            for (int i = 0; i < codes.size(); i++) {
                String item = codes.get(i);
                if (code.equals(item)) {
                    String name = names.get(i);
                    selectedPosition = i;
                    selectedName = name;
                    break;
                }
            }
        } else {
            // 用户选择过地区时，按保存的国家名匹配选中项
            for (int position = 0; position < names.size(); position++) {
                String item = names.get(position);
                if (countryName.equals(item)) {
                    selectedName = item;
                    selectedPosition = position;
                    break;
                }
            }
        }

        // 滚动到选中项之前 5 项的位置
        recyclerView.scrollToPosition(selectedPosition - 5);
        adapter.setListener(new CountryItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rejects taps while the list is empty before indexing entries.
                if (entries.size() > 0 && position <= entries.size()) {
                    String entry = entries.get(position);

                    String[] tempEntries = entry.split("#");

                    String areaCharacter = tempEntries[0];
                    String country = tempEntries[2];
                    String areaCode = tempEntries[3];
                    // A row missing any of the three fields is ignored, and the dialog stays open.
                    if (TextUtils.isEmpty(country) || TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(areaCharacter)) {
                    } else {
                        // The saved name is what the next opening of this dialog reads to
                        // preselect a row.
                        MmkvPrefs.put("preferences_search_country", country);
                        MmkvPrefs.put("preferences_country_area", areaCode);
                        // Posted after both writes, so a subscriber that reads these preferences
                        // sees the new values.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ChooseAreaEvent());
                        dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Resizing happens only on gaining focus, not on losing it.
        if (!hasFocus) {
            return;
        }
        resizeWindow();
    }

    /**
     * 按屏幕尺寸调整弹窗大小
     */
    private void resizeWindow() {
        Window window = getWindow();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // For a 2000 by 1080 pixel screen this yields a 1600 pixel tall, 918 pixel wide window.
        params.height = (int) (d.heightPixels * 0.80);
        params.width = (int) (d.widthPixels * 0.85);
        window.setAttributes(params);
    }

    /**
     * 构建字母分组索引
     */
    private void buildSectionIndex() {
        for (int i = 0; i < entries.size(); i++) {
            String entry = entries.get(i);
            String[] tempEntries = entry.split("#");
            // The case-insensitive Recommended to "#" rule is repeated in onBindViewHolder and
            // getHeaderId, so all three agree on that group's key.
            if (TextUtils.equals(tempEntries[1].toUpperCase(), "Recommended".toUpperCase())) {
                tempEntries[1] = "#";
            }
            // Only the first character is kept, upper-cased, so a section "b..." is stored under
            // "B".
            String sectionName = tempEntries[1].substring(0, 1).toUpperCase();
            // 相同字母首次索引存入map中
            if (!sectionIndex.containsKey(sectionName)) {
                sectionIndex.put(sectionName, i);
            }
        }
    }

    interface CountryItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 适配器
     */
    private class CountryAdapter extends HeaderSideBarAdapter<RecyclerView.ViewHolder> implements com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        private CountryItemClickListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_listview_dialog, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final View itemView = viewHolder.itemView;
            View divider = itemView.findViewById(R.id.divider);
            ImageView check = (ImageView) itemView.findViewById(R.id.iv_select);
            TextView country = (TextView) itemView.findViewById(R.id.tv_country);
            TextView iv_flag = (TextView) itemView.findViewById(R.id.iv_flag);

            // The flag text is decoded from hex code points; if decoding throws, the raw text is
            // shown instead.
            String flag = getItem(position).getFlag();
            try {
                flag = CodePointDecoder.decodeCodePoints(flag);
            } catch (NumberFormatException e) {
            }
            iv_flag.setText(flag);
            getItem(position).getDialCode();

            String name = getItem(position).getName();
            if (name.equals(selectedName)) {
                check.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected_pressed));
            } else {
                check.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected_normal));
            }
            country.setText(name);

            // The click handler captures the position at bind time and is attached only once a
            // listener has been set.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(itemView, position);
                    }
                });
            }

            // A row gets the full divider only when it is the last of its group. That means the
            // next row's section, with Recommended mapped to "#", is a key of sectionIndex whose
            // first position is exactly position + 1. For example, with "C" mapped to 12, row 11
            // is followed by a "C" row and gets the full divider. The key lookup uses the whole
            // section string, so it matches only when that string is itself a key, such as a
            // single upper-case letter or "#". Every other row gets a transparent divider.
            int nextPosition = position + 1;
            if (nextPosition < getItemCount()) {
                String nextC = getItem(nextPosition).getSection();
                if (nextC != null && TextUtils.equals(nextC.toUpperCase(), "Recommended".toUpperCase())) {
                    nextC = "#";
                }
                boolean contains = sectionIndex.containsKey(nextC);
                if (contains) {
                    int st = sectionIndex.get(nextC);
                    if (position == st - 1) {
                        divider.setBackground(context.getResources().getDrawable(R.drawable.divider_select_country_list_item_full));

                    } else {
                        divider.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    }
                } else {
                    divider.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                }
            } else if (position == getItemCount() - 1) {
                // 如果是最后一个元素（全局的），则分割线占满
                divider.setBackground(context.getResources().getDrawable(R.drawable.divider_select_country_list_item_full));
            } else {
                divider.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the numeric value of the first character, so "A" gives 65 and all
            // Recommended rows share '#', which is 35.
            String sectionName = getItem(position).getSection();
            if (TextUtils.equals(sectionName.toUpperCase(), "Recommended".toUpperCase())) {
                sectionName = "#";
            }
            return sectionName.charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.login_quicksidebar_view_header, parent, false);

            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            TextView textView = (TextView) viewholder.itemView.findViewById(R.id.tv_quick_side_bar_header);
            // The header shows the section string unchanged, without the "#" substitution used for
            // ids.
            textView.setText(String.valueOf(getItem(position).getSection()));
        }


        public void setListener(CountryItemClickListener listener) {
            this.listener = listener;
        }
    }

}
