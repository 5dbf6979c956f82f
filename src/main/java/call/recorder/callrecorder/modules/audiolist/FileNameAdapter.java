/*
 * Shows a list of FileInfo entries as rows holding only the file name. The adapter keeps the list
 * reference it was given, so later changes the caller makes to that list appear after
 * notifyDataSetChanged. Row views are recycled through a holder kept in the view's tag.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.entity.FileInfo;

import java.util.List;

public class FileNameAdapter extends BaseAdapter {

    private List<FileInfo> files;
    private LayoutInflater inflater;
    private Context context;

    public FileNameAdapter(Context context, List<FileInfo> files) {
        this.files = files;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileNameHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row reuses its cached
        // TextView.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.show_file_item, parent, false);
            holder = new FileNameHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
            convertView.setTag(holder);
        } else {
            holder = (FileNameHolder) convertView.getTag();
        }
        FileInfo fileInfo = files.get(position);
        holder.nameView.setText(fileInfo.getFileName());
        return convertView;
    }

    private class FileNameHolder {
        TextView nameView;
    }
}
