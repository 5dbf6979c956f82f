package call.recorder.callrecorder.external.views.quicksidebarview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over language entries of the form "Name#languageCode#countryCode".
 * Subclasses create and bind the rows.
 */
public abstract class SideBarAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<LanguageItem> items = new ArrayList<>();

    public void setData(List<String> entries) {
        items.clear();
        if (entries != null) {
            for (String entry : entries) {
                items.add(new LanguageItem(entry));
            }
        }
        notifyDataSetChanged();
    }

    public LanguageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One language entry; missing fields read as "".
     */
    public static class LanguageItem {
        private final String name;
        private final String languageCode;
        private final String countryCode;

        LanguageItem(String entry) {
            String[] fields = entry.split("#", -1);
            name = fields.length > 0 ? fields[0] : "";
            languageCode = fields.length > 1 ? fields[1] : "";
            countryCode = fields.length > 2 ? fields[2] : "";
        }

        public String getName() {
            return name;
        }

        public String getLanguageCode() {
            return languageCode;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }
}
