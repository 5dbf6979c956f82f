package call.recorder.callrecorder.external.pinnedlistview;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Section index over a list of names that is already sorted: each run of names with the same
 * first character is one section. Names that don't start with a letter go to "#".
 */
public class SectionItems implements SectionIndexer {

    /**
     * One section: its title and the position of its first item.
     */
    public static class Section {
        private final String title;
        private final int startPosition;

        Section(String title, int startPosition) {
            this.title = title;
            this.startPosition = startPosition;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    private final Section[] sections;
    /** Section index of each item. */
    private final int[] sectionOfItem;

    /**
     * @param items          the names, in list order
     * @param upperCaseTitle whether titles are the upper-case letter, so "anna" and "Alex" share
     *                       section "A"
     */
    public SectionItems(String[] items, boolean upperCaseTitle) {
        List<Section> list = new ArrayList<>();
        sectionOfItem = new int[items.length];
        String current = null;
        for (int i = 0; i < items.length; i++) {
            String title = titleOf(items[i], upperCaseTitle);
            if (!title.equals(current)) {
                list.add(new Section(title, i));
                current = title;
            }
            sectionOfItem[i] = list.size() - 1;
        }
        sections = list.toArray(new Section[list.size()]);
    }

    private static String titleOf(String name, boolean upperCase) {
        if (TextUtils.isEmpty(name) || !Character.isLetter(name.charAt(0))) {
            return "#";
        }
        String first = name.substring(0, 1);
        return upperCase ? first.toUpperCase() : first;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * @return the position of the section's first item, or -1 for an index out of range
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return -1;
        }
        return sections[sectionIndex].startPosition;
    }

    /**
     * @return the section of the item, or -1 for a position out of range
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= sectionOfItem.length) {
            return -1;
        }
        return sectionOfItem[position];
    }
}
