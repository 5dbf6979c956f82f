// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.SpannableHelper: builds
// "<text> <link>" with the link part underlined and clickable (opening the URL when one is given).
package com.calldorado.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class SpannableHelper {

    public enum LinkType {
        DEFAULT, BOLD
    }

    private final Context context;

    public SpannableHelper(Context context) {
        this.context = context;
    }

    public CharSequence buildLinkText(final String url, String text, String linkText, final LinkType type) {
        String full = text + " " + linkText;
        SpannableString spannable = new SpannableString(full);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (url != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(true);
                paint.setColor(Color.parseColor("#1E88E5"));
                paint.setFakeBoldText(type == LinkType.BOLD);
            }
        }, full.length() - linkText.length(), full.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
