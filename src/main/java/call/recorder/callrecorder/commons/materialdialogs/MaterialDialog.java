package call.recorder.callrecorder.commons.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import call.recorder.automatic.acr.R;

/**
 * Dialog with a title, an optional single-choice list and a positive button, set up through its
 * Builder.
 */
public class MaterialDialog extends Dialog {

    /**
     * Called when an item of the single-choice list is tapped; the item is then checked.
     */
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, String text);
    }

    /**
     * Called when a button of the dialog is tapped.
     */
    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    private final Builder builder;

    private MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(builder.context).inflate(R.layout.md_dialog, null);
        setContentView(view);

        TextView titleView = view.findViewById(R.id.md_title);
        if (TextUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(builder.title);
            if (builder.titleColorRes != 0) {
                titleView.setTextColor(builder.context.getResources().getColor(builder.titleColorRes));
            }
        }

        ListView listView = view.findViewById(R.id.md_list);
        if (builder.items == null || builder.items.length == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setAdapter(new ArrayAdapter<>(builder.context, R.layout.md_listitem_singlechoice, android.R.id.text1, builder.items));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (builder.selectedIndex >= 0 && builder.selectedIndex < builder.items.length) {
                listView.setItemChecked(builder.selectedIndex, true);
                listView.setSelection(builder.selectedIndex);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    MaterialDialog.this.builder.selectedIndex = position;
                    if (MaterialDialog.this.builder.listCallback != null) {
                        MaterialDialog.this.builder.listCallback.onSelection(MaterialDialog.this, itemView, position,
                                MaterialDialog.this.builder.items[position]);
                    }
                }
            });
        }

        TextView positiveButton = view.findViewById(R.id.md_button_positive);
        if (TextUtils.isEmpty(builder.positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(builder.positiveText);
            if (builder.positiveColorRes != 0) {
                positiveButton.setTextColor(builder.context.getResources().getColor(builder.positiveColorRes));
            }
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MaterialDialog.this.builder.buttonCallback != null) {
                        MaterialDialog.this.builder.buttonCallback.onPositive(MaterialDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
        }

        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private int titleColorRes;
        private String[] items;
        private int selectedIndex = -1;
        private ListCallback listCallback;
        private CharSequence positiveText;
        private int positiveColorRes;
        private ButtonCallback buttonCallback;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * @param colorRes a colour resource, such as R.color.text_color_main
         */
        public Builder titleColor(int colorRes) {
            this.titleColorRes = colorRes;
            return this;
        }

        public Builder items(String[] items) {
            this.items = items;
            return this;
        }

        /**
         * Makes the items a single-choice list with the item at selectedIndex checked (-1 for
         * none); the callback hears each tap on an item.
         */
        public Builder singleChoiceItems(int selectedIndex, ListCallback callback) {
            this.selectedIndex = selectedIndex;
            this.listCallback = callback;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        /**
         * @param colorRes a colour resource, such as R.color.primary_color
         */
        public Builder positiveColor(int colorRes) {
            this.positiveColorRes = colorRes;
            return this;
        }

        /**
         * Without a callback the positive button dismisses the dialog.
         */
        public Builder callback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
