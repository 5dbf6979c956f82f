/*
 * Shows one news headline card and keeps a cached feed of items in a local database. initNews
 * inflates the card and then picks one of three paths from the stored timestamp: fetch the feed
 * when none is set, clear the cache and fetch again after 180 minutes, or else show the cached
 * item at a rotating index kept in ClientConfig. The fetch runs in NewsLoadTask, which fills the
 * card with the first item. It saves the items, a new timestamp and index 1 only when
 * isTopTaskMismatch reports no mismatch. A click opens the current item's link and reports a stats
 * event.
 */
package com.calldorado.android.ui.CardViews;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.R;
import com.calldorado.android.ui.CallerIdActivity;

import java.util.Calendar;
import java.util.List;

public class CardNews extends LinearLayout {
    private static final String LOG_TAG = "CardNews";
    private View newsView;
    private Context context;
    private TextView headerView;
    private TextView bodyView;
    private TextView dateView;
    private TextView sourceView;
    private String feedUrl;
    private String sourceName;
    private List<NewsItem> newsList;
    private FrameLayout imageContainer;
    private String newsUrl;
    private boolean isSearch;
    private String headerText;
    private String bodyText;
    ClientConfig config;

    /**
     * Byte table read by decode, and from which isTopTaskMismatch takes its decode arguments; the
     * static block fills it at class load, before any decode call.
     */
    private static byte[] encodedData = null;

    private static int maxRetries;

    // Builds an obfuscated string from encodedData
    private static String decode(byte d, int i, byte d2) {
        byte[] b = encodedData;
        int i2 = 25 - 22 * i;
        int i3 = 9 * d + 14;
        int i4 = 6 * d2 + 97;
        byte[] bArr = new byte[i3];
        int i5 = -1;
        int i6 = i3 - 1;
        if (b == null) {
            i4 = (i4 + i2) - 8;
        }
        while (true) {
            i5++;
            i2++;
            bArr[i5] = (byte) i4;
            if (i5 != i6) {
                i4 = (i4 + b[i2]) - 8;
            } else {
                return new String(bArr, 0);
            }
        }
    }

    static {
        initStaticData();
    }

    private static void initStaticData() {
        encodedData = new byte[]{(byte) 116, (byte) -56, (byte) -109, (byte) -81, (byte) 21, (byte) -2,
                (byte) 22, (byte) 5, (byte) 2, (byte) 3, (byte) -46, (byte) 61, (byte) 20,
                (byte) 7, (byte) 14, (byte) -7, (byte) 17, (byte) 14, (byte) -62, (byte) 29,
                (byte) 52, (byte) 7, (byte) 14, (byte) -7, (byte) 27, (byte) 4, (byte) 6, (byte) 23, (byte) -28,
                (byte) 25, (byte) 10, (byte) 16, (byte) -2, (byte) 14, (byte) 6, (byte) -15, (byte) 27, (byte) 20,
                (byte) 0};
        maxRetries = 200;
    }

    /**
     * Throws any Throwable, checked or not, without declaring it, because the unchecked cast to T
     * is erased. The RuntimeException return type exists only so callers can write "throw
     * rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thr) throws T {
        throw (T) thr;
    }

    /**
     * paramString1 is the feed address that NewsLoadTask reads, paramString2 is the source label
     * shown on the card, and paramBoolean chooses between the search and aftercall click events.
     */
    public CardNews(Context paramContext, String paramString1, String paramString2, boolean paramBoolean) {
        super(paramContext);
        this.context = paramContext;
        this.feedUrl = paramString1;
        this.sourceName = paramString2;
        this.isSearch = paramBoolean;
    }

    /**
     * Views must be bound before any branch below writes text into them, so the inflation and
     * lookups come first.
     */
    public void initNews() {
        DebugLog.log(LOG_TAG, "Init news");
        this.newsView = View.inflate(this.context, R.layout.news_layout, null);
        this.imageContainer = (FrameLayout) this.newsView.findViewById(R.id.image_container);
        this.headerView = (TextView) this.newsView.findViewById(R.id.header_view);
        this.bodyView = (TextView) this.newsView.findViewById(R.id.body);
        this.dateView = (TextView) this.newsView.findViewById(R.id.dateTv);
        this.sourceView = (TextView) this.newsView.findViewById(R.id.source);
        this.sourceView.setText(this.sourceName);
        this.bodyView.setMaxLines(3);
        this.bodyView.setEllipsize(TextUtils.TruncateAt.END);
        addImageView();
        setupClickListener();
        addView(this.newsView);

        config = CalldoradoApplication.getInstance(context).getClientConfig();
        DebugLog.log(LOG_TAG, "getTimeStamp = " + config.getNewsTimestamp());
        // A timestamp of 0 means no successful save has happened yet, so the feed is fetched
        // without touching the cache.
        if (config.getNewsTimestamp() == 0) {
            DebugLog.log(LOG_TAG, "what what in the butt");
            new NewsLoadTask().execute();
        } else {
                if (!isWithinTimeRange(config.getNewsTimestamp(),
                        Calendar.getInstance().getTimeInMillis())) {
                    DebugLog.log(LOG_TAG, "Refresh news");
                    NewsDatabase newsDb = NewsDatabase.getInstance(context);
                    // The timestamp is reset before the fetch. If that fetch returns nothing, the
                    // empty cache still counts as fresh for another 180 minutes, and each card in
                    // that time returns early at the empty-cache check.
                    config.setNewsTimestamp(Calendar.getInstance().getTimeInMillis());
                    SQLiteDatabase sqLiteDatabase = newsDb
                            .getWritableDatabase();
                    sqLiteDatabase.execSQL("delete from tbl_news");
                    sqLiteDatabase.close();
                    new NewsLoadTask().execute();
                } else {
                    newsList = NewsDatabase.getInstance(context)
                            .getNewsItems();
                    // The stored index rotates through the cache: this card shows that position
                    // and saves the next one. At 20, or past a shorter cache, it wraps, showing
                    // item 0 and saving 1.
                    int currentPos = config.getNewsIndex();
                    if (currentPos == 20 || currentPos >= newsList.size()) {
                        currentPos = 0;
                        config.setNewsIndex(1);
                    }
                    // An empty cache leaves the card empty.
                    if (currentPos >= newsList.size()) {
                        return;
                    }
                    // For example, a stored index of 5 with 20 cached items shows item 5 and saves
                    // 6.
                    NewsItem newsItem = newsList.get(currentPos);
                    headerView.setText(newsItem.title);
                    bodyView.setText(newsItem.description);
                    dateView.setText(newsItem.date);
                    newsUrl = newsItem.link;
                    ((CallerIdActivity) context).addNewsCardFromDB(this);

                    config.setNewsIndex(++currentPos);
            }
        }
    }

    private void setupClickListener() {
        this.newsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The event name depends only on the flag given to the constructor, and it is sent
                // even when no link is set.
                if (isSearch) {
                    StatsReceiver.sendEvent(context, "search_click_news");
                } else {
                    StatsReceiver.sendEvent(context, "aftercall_click_news");
                }
                // newsUrl stays null until an item has been shown, so a click on an empty card
                // only records the event.
                if (newsUrl != null) {



                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newsUrl));
                    context.startActivity(i);
                    Activity activity = getActivity(context);
                    if (activity != null) {
                        com.calldorado.android.search_dialog.SearchDialogUtils.onExternalLinkOpened(activity);
                    }


                }


            }


        });
    }

    /**
     * Walks down through ContextWrapper base contexts until it finds an Activity. It returns null
     * when the chain ends in a context that is neither an Activity nor a wrapper.
     */
    private Activity getActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    private void addImageView() {
        int i = 0;
        // Unit 1 is dp, so the icon is 50dp square, rounded up to whole pixels: density 1.5 gives
        // 75px and density 2.0 gives 100px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                this.context != null ? (int) Math.ceil(TypedValue.applyDimension(1, 50.0f,
                        this.context.getResources().getDisplayMetrics())) : 0,
                this.context != null ? (int) Math.ceil(TypedValue.applyDimension(1, 50.0f,
                        this.context.getResources().getDisplayMetrics())) : i);

        ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(R.drawable.news);
        imageView.setLayoutParams(layoutParams);
        this.imageContainer.addView(imageView);
    }



   /**
    * Compares the package of the foreground task's top activity with the value returned by a
    * no-argument method invoked reflectively on the context. It returns true only when the two
    * differ. An empty task list or a SecurityException gives false. Any other failure propagates
    * unchecked through rethrow.
    */
   public static boolean isTopTaskMismatch(Context context) {
        try {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo;
                taskInfo = activityManager.getRunningTasks(1);
                if (!taskInfo.isEmpty()) {
                    String topPackageName = taskInfo.get(0).topActivity.getPackageName();
                    Object invokeResult;
                    // Reflective call whose class and method names are decoded at runtime
                    try {
                        byte classKey = (byte) (encodedData[8] - 1);
                        Class<?> aClass = Class.forName(decode(classKey, classKey, encodedData[38]));
                        byte methodKey = encodedData[38];
                        invokeResult = aClass.getMethod(decode(methodKey, methodKey, (byte) (methodKey + 1)),
                                (Class<?>[]) null).invoke(context, (Object[]) null);
                    } catch (Throwable throwable) {
                        // Reflection wraps failures of the invoked method, so the underlying cause
                        // is thrown instead. That lets a SecurityException from the call reach the
                        // inner catch.
                        Throwable cause = throwable.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw throwable;
                    }

                    if (!topPackageName.equals(invokeResult)) {
                        return true;
                    }
                }
                return false;
            } catch (SecurityException exception) {
                DebugLog.log(LOG_TAG, "SecurityException due to missing GET_TASK permission");
                return false;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Minutes are taken by integer division, so partial minutes are dropped. Elapsed 10,830,000 ms
     * is 180 minutes and still in range, while 181 minutes is not. A negative difference, when the
     * clock moved back, also counts as in range.
     */
    private boolean isWithinTimeRange(long firstStamp, long secondStamp) {
        Calendar.getInstance().getTimeInMillis();
        long min = (secondStamp - firstStamp) / 60000;
        DebugLog.log(LOG_TAG, "checkTime min  = " + String.valueOf(min));

        boolean inRange = min <= 3 * 60;
        DebugLog.log(LOG_TAG, "inRange = " + String.valueOf(inRange));
        return inRange;

    }

    private final class NewsLoadTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] paramArrayOfVoid) {
            // Without a feed address nothing is read, newsList keeps its prior value, and
            // onPostExecute then works with that value.
            if (!TextUtils.isEmpty(feedUrl)) {
                if (!feedUrl.startsWith("http://")
                        && !feedUrl
                        .startsWith("https://")) {
                    feedUrl = "http://" + feedUrl;
                }
                DebugLog.log(LOG_TAG, "doInBackground");
                RssReader rssreader = new RssReader();
                // Written on the background thread and read in onPostExecute on the UI thread
                // after the task completes.
                CardNews.this.newsList = rssreader.readFeed(feedUrl);
                return Boolean.valueOf(true);
            } else {
                return Boolean.valueOf(false);
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                NewsDatabase newsDb = NewsDatabase.getInstance(context);
                // An empty or null result leaves the card blank and saves nothing, so a zero
                // timestamp stays zero and the next card fetches again.
                if (newsList == null || newsList.size() <= 0) {
                    return;
                }
                int listLength = newsList.size();
                DebugLog.log(LOG_TAG, "news number "
                        + String.valueOf(listLength));
                bodyView.setText(newsList.get(0).description);
                headerView.setText(newsList.get(0).title);
                dateView.setText(newsList.get(0).date);
                newsUrl = newsList.get(0).link;
                bodyText = newsList.get(0).description;
                headerText = newsList.get(0).title;
                if (!isTopTaskMismatch(context)) {
                    DebugLog.log(LOG_TAG, "Adding news card");
                    DebugLog.log(LOG_TAG, "time stamp = "
                            + Calendar.getInstance().getTimeInMillis());
                    config.setNewsTimestamp(Calendar.getInstance().getTimeInMillis());
                    // Item 0 is on screen now, so the next cached card should start from item 1.
                    config.setNewsIndex(1);

                    newsDb.saveNews(newsList);
                }
            } catch (Exception e) {
            }
        }
    }

}
