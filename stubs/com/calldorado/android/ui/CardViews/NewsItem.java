// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.CardViews.NewsItem: one item
// of a news feed.
package com.calldorado.android.ui.CardViews;

public class NewsItem {

    public String title;
    public String description;
    public String date;
    public String link;

    public NewsItem(String title, String description, String date, String link) {
        this.title = title;
        this.description = description;
        this.date = date;
        this.link = link;
    }
}
