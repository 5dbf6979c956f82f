/*
 * Shows a dialog listing the app's languages and applies the one the user taps. The constructor
 * inflates a title-less layout, loads "#"-separated entries, collects each entry's second field as
 * a language code, and marks a row as selected. The marked row is the one matching the saved code
 * or, when none is saved, the current locale's language. Tapping a complete row saves its code,
 * builds a Locale from its second and third fields, applies it through LocaleUtil, notifies
 * DurationFormatter and dismisses. On gaining focus the window is resized to 85% of the screen
 * width and 80% of its height.
 */
package call.recorder.callrecorder.external;

import android.app.Activity;
import android.app.Dialog;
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
import call.recorder.callrecorder.external.views.quicksidebarview.SideBarAdapter;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 切换应用语言的弹窗
 */
public class LanguageDialog extends Dialog {
    private RecyclerView recyclerView;
    /**
     * Raw entries in array order; positions reported by the adapter index into this list.
     */
    private List<String> entries = new ArrayList<>();
    private LanguageAdapter adapter;
    private String[] languages;
    private final Activity activity;
    /**
     * Parallel to entries: index i holds the second field of entry i.
     */
    private ArrayList<String> codes = new ArrayList<>();

    /**
     * The row whose language code equals this value shows the pressed check icon.
     */
    private String selectedCode = "";
    private int selectedPosition = 0;

    public LanguageDialog(Activity act) {
        super(act);
        this.activity = act;
        initView();
        initData();
    }

    private void initView() {
        View contentView = View.inflate(activity, R.layout.switch_language_listview_dialog, null);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
    }

    private void initData() {
        adapter = new LanguageAdapter();
        languages = activity.getResources().getStringArray(R.array.switch_language_array);
        for (String l : languages) {
            entries.add(l);
        }
        adapter.setData(entries);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // A saved language code takes precedence over the current locale when choosing the
        // preselected row.
        String language = MmkvPrefs.get("pref_language_country", "");
        for (int i = 0; i < languages.length; i++) {
            String entry = languages[i];
            String[] tempEntries = entry.split("#");
            codes.add(tempEntries[1]);
        }

        Locale locale = LocaleUtil.getLocale(activity);
        // Only the language part is compared, so a locale such as en_US is matched against the
        // second field by "en" alone.
        String code = locale.getLanguage();
        locale.getCountry();

        if (TextUtils.isEmpty(language)) {
            for (int i = 0; i < codes.size(); i++) {
                String l = codes.get(i);
                if (code.equals(l)) {
                    String str = codes.get(i);
                    selectedPosition = i;
                    selectedCode = str;
                    break;
                }
            }
        } else {
            for (int position = 0; position < codes.size(); position++) {
                String l = codes.get(position);
                if (language.equals(l)) {
                    selectedCode = l;
                    selectedPosition = position;
                    break;
                }
            }
        }


        adapter.setListener(new LanguageItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rejects taps while the list is empty before indexing entries.
                if (entries.size() > 0 && position <= entries.size()) {
                    String entry = entries.get(position);
                    String[] tempEntries = entry.split("#");
                    String language = tempEntries[0];
                    String languageCode = tempEntries[1];
                    String countryCode = tempEntries[2];
                    // A row missing any of the three fields is ignored, and the dialog stays open.
                    if (TextUtils.isEmpty(language) || TextUtils.isEmpty(languageCode) || TextUtils.isEmpty(countryCode)) {
                    } else {
                        // Saved before applying, so the next opening of this dialog preselects
                        // this code.
                        MmkvPrefs.put("pref_language_country", languageCode);
                        applyLocale(languageCode, countryCode);
                        dismiss();
                    }
                }
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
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
        DisplayMetrics d = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // For a 2000 by 1080 pixel screen this yields a 1600 pixel tall, 918 pixel wide window.
        params.height = (int) (d.heightPixels * 0.80);
        params.width = (int) (d.widthPixels * 0.85);
        window.setAttributes(params);
    }

    interface LanguageItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Binds each row's name and check icon and forwards taps to the listener with the row
     * position.
     */
    private class LanguageAdapter extends SideBarAdapter<RecyclerView.ViewHolder> {
        private LanguageItemClickListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_switch_language_listview_dialog, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final View itemView = viewHolder.itemView;
            ImageView check = (ImageView) itemView.findViewById(R.id.iv_select);
            TextView country = (TextView) itemView.findViewById(R.id.tv_country);

            String name = getItem(position).getName();
            String code = getItem(position).getLanguageCode();
            // The selection is matched by language code rather than by name, so every entry
            // sharing that code is shown as checked.
            if (code.equals(selectedCode)) {
                check.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_selected_pressed));
            } else {
                check.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_selected_normal));
            }
            country.setText(name);

            // The click handler captures the position at bind time and is attached only once a
            // listener has been set.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(itemView, position);
                    }
                });
            }
        }

        public void setListener(LanguageItemClickListener listener) {
            this.listener = listener;
        }
    }


    private void applyLocale(String language, String code) {
        // Both arguments must be empty to clear the two stored locale keys. The click path filters
        // out empty fields, so calls from it always take the else branch.
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(code)) {
            MmkvPrefs.put("switch_locale_language", "");
            MmkvPrefs.put("switch_locale_country", "");
        } else {
            // For example, the arguments "pt" and "BR" build the locale pt_BR.
            Locale locale = new Locale(language, code);
            LocaleUtil.setLocale(activity, locale, true);
        }

        // Runs in both branches, after the locale has been set or cleared.
        DurationFormatter.onLocaleChanged(activity);
    }
}
