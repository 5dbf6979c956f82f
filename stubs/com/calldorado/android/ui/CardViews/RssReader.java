// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.CardViews.RssReader: reads the
// <item>s (title, description, pubDate, link) of an RSS feed over HTTP. An unreadable feed gives
// an empty list.
package com.calldorado.android.ui.CardViews;

import android.util.Xml;

import com.calldorado.android.DebugLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RssReader {

    public List<NewsItem> readFeed(String url) {
        List<NewsItem> items = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                items = parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DebugLog.logError("RssReader", "reading " + url + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return items;
    }

    public List<NewsItem> parse(InputStream in) throws Exception {
        List<NewsItem> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        String title = null, description = null, date = null, link = null, tag = null;
        boolean inItem = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("item".equals(tag)) {
                    inItem = true;
                    title = description = date = link = null;
                }
            } else if (event == XmlPullParser.TEXT && inItem && tag != null) {
                String text = parser.getText().trim();
                if ("title".equals(tag)) {
                    title = text;
                } else if ("description".equals(tag)) {
                    description = text;
                } else if ("pubDate".equals(tag)) {
                    date = text;
                } else if ("link".equals(tag)) {
                    link = text;
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("item".equals(parser.getName())) {
                    items.add(new NewsItem(title, description, date, link));
                    inItem = false;
                }
                tag = null;
            }
        }
        return items;
    }
}
