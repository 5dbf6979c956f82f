/*
 * Shows a list of FAQ questions and opens FAQAnswerActivity with the chosen question and its
 * answer. onCreate picks one of two pairs of string arrays, depending on
 * DurationFormatter.isMergeUser. FaqAdapter and onItemClick both index into these arrays by list
 * position, so each answers array needs an entry for every question index.
 */
package call.recorder.callrecorder.modules.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.util.DurationFormatter;

public class FAQActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private String[] answers;
    private String[] questions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_layout);
        initToolbar();
        boolean mergedFaq = DurationFormatter.isMergeUser(getApplicationContext());
        if (mergedFaq) {
            answers = getResources().getStringArray(R.array.merge_faq_answer);
            questions = getResources().getStringArray(R.array.merge_faq_question);
        } else {
            answers = getResources().getStringArray(R.array.faq_answer);
            questions = getResources().getStringArray(R.array.faq_question);
        }
        ListView list = (ListView) findViewById(R.id.faq_listview);
        list.setAdapter(new FaqAdapter());
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Because the arrays are nulled here, the adapter checks for null: getCount then reports 0
        // and getView leaves rows unchanged.
        super.onDestroy();
        answers = null;
        questions = null;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        final TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.faq_complete_title);

        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FAQAnswerActivity.class);
        // The answer is taken from the same position as the question, so the two arrays must be in
        // matching order.
        intent.putExtra("answer", answers[position]);
        intent.putExtra("question", questions[position]);
        startActivity(intent);
    }

    /**
     * Reads the outer activity's questions array. Rows are recycled through convertView, and a
     * ViewHolder kept in the tag caches the question TextView, so findViewById runs only when a
     * row is first inflated.
     */
    class FaqAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return questions != null ? questions.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return questions != null ? questions[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.faq_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.questionView = (TextView) convertView.findViewById(R.id.question_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if(questions != null && answers != null) {
                viewHolder.questionView.setText(questions[position]);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView questionView;
    }
}
