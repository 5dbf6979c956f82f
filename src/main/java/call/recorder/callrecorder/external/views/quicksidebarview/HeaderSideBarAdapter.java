package call.recorder.callrecorder.external.views.quicksidebarview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over country entries of the form "flag#Section#Name#+dialCode", where the
 * flag is the hex code points of the flag emoji (see CodePointDecoder) and Section the index
 * letter (or "Recommended"). Subclasses create and bind the rows and the section headers.
 */
public abstract class HeaderSideBarAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<CountryItem> items = new ArrayList<>();

    public void setData(List<String> entries) {
        items.clear();
        if (entries != null) {
            for (String entry : entries) {
                items.add(new CountryItem(entry));
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public CountryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One country entry; missing fields read as "".
     */
    public static class CountryItem {
        private final String flag;
        private final String section;
        private final String name;
        private final String dialCode;

        CountryItem(String entry) {
            String[] fields = entry.split("#", -1);
            flag = fields.length > 0 ? fields[0] : "";
            section = fields.length > 1 ? fields[1] : "";
            name = fields.length > 2 ? fields[2] : "";
            dialCode = fields.length > 3 ? fields[3] : "";
        }

        public String getFlag() {
            return flag;
        }

        public String getSection() {
            return section;
        }

        public String getName() {
            return name;
        }

        public String getDialCode() {
            return dialCode;
        }
    }
}
