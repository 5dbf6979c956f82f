/*
 * List adapter for recommended apps, each row showing an icon, a title and a description. Icons
 * load through Glide from the entry's URL, and a bundled drawable shows while loading, on load
 * error, when the URL is empty, or when starting the load throws. An empty title or description
 * hides its text view rather than leaving blank space. setRecommendations copies the entries into
 * the adapter's own list and notifies the list view.
 */
package call.recorder.callrecorder.modules.audiolist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.util.RecommendAppInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Null until setRecommendations first runs, and getCount reports 0 in that state.
     */
    private List<RecommendAppInfo> recommendations;

    public RecommendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return recommendations != null ? recommendations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No null guard here, so a call before setRecommendations throws NullPointerException.
        return recommendations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_recommend_layout, parent, false);
            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(R.id.iv_icon);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.descView = convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecommendAppInfo info = recommendations.get(position);
        // Every branch sets the icon, so a recycled row never keeps the previous app's image.
        if (!TextUtils.isEmpty(info.iconUrl)) {
            // The catch covers exceptions thrown while starting the request, such as Glide
            // refusing a context whose activity is destroyed; failures during the load itself are
            // handled by error().
            try {
                Glide.with(context).load(info.iconUrl).placeholder(R.drawable.ic_nav_android_ad).error(R.drawable.ic_nav_android_ad).into(holder.iconView);
            } catch (Exception e) {
                holder.iconView.setImageResource(R.drawable.ic_nav_android_ad);
            }
        } else {
            holder.iconView.setImageResource(R.drawable.ic_nav_android_ad);
        }
        // Visibility is set in both branches because a recycled row may have hidden the view for
        // an earlier entry.
        if(!TextUtils.isEmpty(info.title)) {
            holder.titleView.setText(info.title);
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(info.description)) {
            holder.descView.setText(info.description);
            holder.descView.setVisibility(View.VISIBLE);
        }else{
            holder.descView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setRecommendations(List<RecommendAppInfo> apps) {
        // Null is treated as an empty list, so passing null clears the rows instead of keeping the
        // old ones.
        if (apps == null) {
            apps = new ArrayList<>();
        }
        if (recommendations == null) {
            recommendations = new ArrayList<>();
        }
        recommendations.clear();
        recommendations.addAll(apps);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView descView;
    }
}
