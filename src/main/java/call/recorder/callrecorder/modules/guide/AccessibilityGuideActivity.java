/*
 * Shows a three-page swipeable guide of pictures with titles, and the toolbar back arrow closes
 * it. initViewPager copies the drawable ids into pageImageIds, and the size of that list sets the
 * page count. GuidePagerAdapter builds one page per position from the list, and for the last
 * position it loads an animated GIF through Glide. The Next button and onPageSelected both compare
 * the current item with the adapter count: the button moves forward one page or finishes on the
 * last page, and the listener switches the button label to a confirm text when the last page is
 * current. onDestroy detaches the adapter and empties the list.
 */
package call.recorder.callrecorder.modules.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.views.NoSrcollViewPage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class AccessibilityGuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private Toolbar toolbar;
    private NoSrcollViewPage viewPager;
    private GuidePagerAdapter adapter;

    private TextView nextButton;

    /**
     * Backing list for the adapter; it is filled only in initViewPager, so getCount returns zero
     * before that runs.
     */
    private List<Integer> pageImageIds = new ArrayList<>();

    /**
     * Copied into pageImageIds in order. The last entry only adds to the page count, because the
     * adapter draws the final page from a GIF and never shows this id.
     */
    private int[] guideImages = new int[]{
        R.drawable.img_accessibility_guide_1,
        R.drawable.img_accessibility_guide_2,
        R.drawable.img_accessibility_guide_2
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility_guide);

        initToolbar();
        initViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the adapter first makes the pager drop its pages before the list they were
        // built from is cleared.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }

        if (pageImageIds != null && !pageImageIds.isEmpty()) {
            pageImageIds.clear();
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_return_black));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViewPager() {

        // Each call appends to the list, so the page count equals the array length only while this
        // runs once per activity.
        for (int i = 0; i < guideImages.length; i++) {
            pageImageIds.add(guideImages[i]);
        }

        viewPager = findViewById(R.id.viewpager);
        adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setScanScroll(true);
        viewPager.setCurrentItem(0);

        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With three pages, positions 0 and 1 move forward by one and position 2 finishes
                // the activity. The else-if holds only on the last index, so no other position
                // closes the screen.
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // This reads the pager's current item rather than the callback argument. With three pages,
        // only index 2 gets the confirm label and the other pages get "next".
        if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
            nextButton.setText(getResources().getString(R.string.text_boot_guide8_ok));
        } else {
            nextButton.setText(getResources().getString(R.string.text_next));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageImageIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its inflated view, so an identity check matches a key to its
            // view.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page whenever the adapter
            // reports a data change, instead of reusing the existing views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For a position past the end of the list, for example after the list is cleared, this
            // returns null and inflates nothing.
            if (position >= getCount()) {
                return null;
            }
            View view = LayoutInflater.from(AccessibilityGuideActivity.this).inflate(R.layout.item_pic_guide, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            ImageView iv_img = view.findViewById(R.id.iv_img);

            // The title array is indexed by position, so it needs at least one entry per page.
            tv_title.setText(getResources().getStringArray(R.array.viewpage_item_accessibility_guide_title)[position]);

            // The last page shows an animated guide instead of a still image
            if (position == pageImageIds.size() - 1) {
                // Decodes the GIF resource as an animated drawable and caches its source data on
                // disk. It skips the fade-in and shows the loading placeholder until decoding
                // finishes.
                Glide.with(AccessibilityGuideActivity.this)
                        .load(Integer.valueOf(R.drawable.img_accessibility_guide_gif))
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .placeholder(R.drawable.loading_animation)
                        .into(iv_img);
            } else {
                iv_img.setImageResource(pageImageIds.get(position));
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }
    }

}
