/*
 * Builds a horizontally scrolling row of round icon buttons whose order comes from the client
 * config's comma-separated item list. The constructor stores the call data and click listener,
 * then runs setupItems once: it filters the list (quick SMS below API 23 or without the send
 * permission, block when blocking is disabled), optionally swaps one item into the fourth slot,
 * and inflates one gradient-backed SvgFontView per name, wiring its click to the matching
 * CarousellItemClickListener callback. Each built item is also recorded as a CarouselItem for
 * getCarouselItemList, and calculatePadding spreads the leftover screen width between the items.
 */
package com.calldorado.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.data.Search;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class CarouselView extends HorizontalScrollView {

    private final static String TAG = CarouselView.class.getSimpleName();
    private Context mContext;
    private String mNumber;
    private Search mSearch;
    private String mContactName;
    private String mAddress;
    private boolean showCall;
    private boolean showSms;
    private boolean showShare;
    private boolean showSettings;
    /**
     * Chooses the contact icon in setupItems and, read again at click time, whether a click edits
     * or saves the contact.
     */
    private boolean contactSaved;
    private long lastUpdate = 0;
    private int selectedIndex = 0;
    private CarousellItemClickListener clickListener;
    /**
     * Rebuilt by each setupItems call in display order; getCarouselItemList hands out this same
     * list, not a copy.
     */
    private ArrayList<CarouselItem> carouselItems;


    public CarouselView(Context context,
                        String number,
                        String contactName,
                        String address,
                        boolean showCall,
                        boolean showSms,
                        boolean showShare,
                        boolean showSettings,
                        Search search,
                        boolean contactSaved,
                        CarousellItemClickListener clickListener
    ) {
        super(context);
        mContext = context;
        mNumber = number;
        mContactName = contactName;
        mAddress = address;
        this.showCall = showCall;
        this.showSms = showSms;
        this.showShare = showShare;
        this.showSettings = showSettings;
        mSearch = search;
        this.contactSaved = contactSaved;
        this.clickListener = clickListener;

        // -1 keeps the configured order with no swap.
        setupItems(-1);
    }

    /**
     * Drops one "block" entry when blocking is disabled by shifting the later entries left in
     * place and trimming the last slot, so the caller's array is modified. Example: [phone, block,
     * message] becomes [phone, message]; the shift starts at the "block" index and copyOfRange
     * cuts the final element. At most one entry is removed, and with blocking enabled or no
     * "block" entry the same array comes back.
     */
    public String[] removeBlockedItems(String[] elements) {
        boolean removing = false;
        for (int i = 0; i < elements.length; i++) {
            // isBlockingDisabled is only queried for a "block" entry, because && short-circuits.
            if ("block".equals(elements[i]) && DisplayUtils.isBlockingDisabled(mContext)) {
                removing = true;
            }
            // shift the following items one place to the left
            if (removing && i < elements.length - 1) {
                elements[i] = elements[i + 1];
            }
        }
        return removing ? Arrays.copyOfRange(elements, 0, elements.length - 1) : elements;

    }

    public void setupItems(int specialIndex) {
        LinearLayout carouselContainer;

        ClientConfig config = CalldoradoApplication.getInstance(mContext).getClientConfig();
        String list = config.getCarouselItemOrder();
        //remove QuickSMS from the list below API 23 or if the SMS permission is not granted
        if ((Build.VERSION.SDK_INT < 23 || !PermissionHelper.hasPermission(mContext, "android.permission.SEND_SMS"))
                && list != null) {
            // "quicksms" is removed together with its trailing comma, if there is one.
            list = list.replaceAll("quicksms,?", "");
        }

        // split drops trailing empty strings, so a trailing comma adds no item.
        String[] elements = list.split(",");
        elements = removeBlockedItems(elements);

        // move the requested item to the fourth position
        if (specialIndex != -1) {
            String specIt = elements[3];
            elements[3] = elements[specialIndex];
            elements[specialIndex] = specIt;
        }

        setHorizontalScrollBarEnabled(false);
        // Inflating with this view as root attaches the carousel layout to it, so
        // carousel_container can be found right after.
        inflate(mContext, R.layout.carousel_view, this);
        carouselContainer = (LinearLayout) findViewById(R.id.carousel_container);
        carouselItems = new ArrayList<CarouselItem>();

        for (int i = 0; i < elements.length; i++) {
            // A null root returns the item layout unattached; it is added to the container at the
            // end of the loop body.
            LinearLayout listItemLayout = (LinearLayout) inflate(mContext, R.layout.carousel_list_item, null);

            RelativeLayout carouselItem = (RelativeLayout) listItemLayout.findViewById(R.id.carousel_item);
            final CarouselItem carouselItemObject = new CarouselItem();

            GradientDrawable drawable = null;

            LinearLayout carouselItemContainer = (LinearLayout) listItemLayout.findViewById(R.id.carousel_item_container);
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.padding_top_bottom);
            // Every item gets the same left and right padding, derived from the item count, so the
            // entries share the row width evenly.
            carouselItemContainer.setPadding(calculatePadding(elements.length), padding,
                    calculatePadding(elements.length), padding
            );

            SvgFontView icon = new SvgFontView(mContext);
            icon.setTextColor(Color.WHITE);
            int innerPadding = mContext.getResources().getDimensionPixelSize(R.dimen.carousel_item_padding);
            icon.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

            // An unknown name matches no case: the item gets no background, no icon glyph, no
            // click action and a null item type, but is still added to the row.
            switch (elements[i]) {
                case "phone":
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#00a8c5"), Color.parseColor("#73e9a9")});
                    icon.setIcon("\ue91e");
                    if (clickListener != null) {
                        icon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onCallClicked();
                            }
                        });
                    }
                    carouselItemObject.setItemType(CarouselItemType.Call);
                    break;
                case "message":
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#fe9c88"), Color.parseColor("#f5d961")});
                    icon.setIcon("\ue909");
                    if (clickListener != null) {
                        icon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onSmsClicked();
                            }
                        });
                    }
                    carouselItemObject.setItemType(CarouselItemType.Sms);
                    break;
                case "quicksms":
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#94c080"), Color.parseColor("#d1e26e")});
                    icon.setIcon("\ue908");
                    if (clickListener != null) {
                        icon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onQuickSmsClicked();
                            }
                        });
                    }
                    carouselItemObject.setItemType(CarouselItemType.SmsQuick);
                    break;
                case "block":
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#f64848"), Color.parseColor("#f095ff")});
                    icon.setIcon("\ue936");
                    if (clickListener != null) {
                        icon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onBlockClicked(v);
                            }
                        });
                    }
                    carouselItemObject.setItemType(CarouselItemType.Block);
                    break;
                // The native item takes its gradient colors from the config and gets no click
                // listener.
                case "native":
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{config.getNativeItemStartColor(), config.getNativeItemEndColor()});
                    icon.setIcon("\ue907");
                    carouselItemObject.setItemType(CarouselItemType.Native);
                    break;
                case "contact":
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#2e3192"), Color.parseColor("#8bfcfe")});
                    if (contactSaved) {
                        icon.setIcon("\ue913");
                    } else {
                        icon.setIcon("\ue91d");
                    }
                    if (clickListener != null) {
                        icon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Edit is chosen for a saved contact and save otherwise.
                                if (contactSaved) {
                                    clickListener.onEditContactClicked();
                                } else {
                                    clickListener.onSaveContactClicked();
                                }
                            }
                        });
                    }
                    carouselItemObject.setItemType(CarouselItemType.ContactSaveEdit);
                    break;
                case "settings":
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{
                                    Color.parseColor("#383838"),
                                    Color.parseColor("#bdbdbd")
                            });
                    icon.setIcon("\ue914");
                    if (clickListener != null) {
                        icon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onSettingsClicked();
                            }
                        });
                    }
                    carouselItemObject.setItemType(CarouselItemType.Settings);
                    break;
                case "share":
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#55539a"), Color.parseColor("#815288")});
                    icon.setIcon("\ue92b");
                    if (clickListener != null) {
                        // Share gets an empty listener; no CarousellItemClickListener method
                        // exists for it.
                        icon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // sharing has no click action
                            }
                        });
                    }
                    carouselItemObject.setItemType(CarouselItemType.Share);
                    break;
                case "remind":
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#55539a"), Color.parseColor("#815288")});
                    icon.setIcon("\ue904");
                    if (clickListener != null) {

                        icon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // reminding has no click action
                            }
                        });
                    }
                    carouselItemObject.setItemType(CarouselItemType.Remind);
                    break;
            }
            DisplayUtils.setClickEffect(mContext, icon, true);

            int radius = mContext.getResources().getDimensionPixelSize(R.dimen.carousel_item_radius);
            if (drawable != null) {
                // GradientDrawable takes eight values, an x and y radius for each of the four
                // corners, so all corners get the same rounding.
                drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                carouselItem.setBackgroundDrawable(drawable);
            }
            carouselItem.addView(icon);
            carouselContainer.addView(listItemLayout);
            carouselItemObject.setIconView(icon);
            // The list order matches the on-screen order, including entries whose type stayed
            // unset.
            carouselItems.add(carouselItemObject);
        }
    }

    /**
     * Returns the horizontal padding per side of each item: the screen width minus both outer card
     * margins and the total item width, divided among the items. Counts above five are capped at
     * six and divided by 1.5 per item instead of 2. Example with a 1080 px screen, 16 px margin
     * and 120 px items: 4 items give (1080 - 32 - 480) / 8 = 71; 7 items count as 6, giving (1080
     * - 32 - 720) / 9 = 36. Integer division truncates.
     */
    public int calculatePadding(int listCount) {
        if (listCount > 5) {
            listCount = 6;
        }
        int cardviewMargin = mContext.getResources().getDimensionPixelSize(R.dimen.card_view_margin_outer) * 2;
        int carouselItemSize = mContext.getResources().getDimensionPixelSize(R.dimen.carousel_item_size) * listCount;
        int availablePadding = (
                DisplayUtils.getScreenWidth(mContext) - cardviewMargin - carouselItemSize);
        int returnPadding = availablePadding / (2 * listCount);

        // (int)(1.5 * listCount) is only returned when listCount is 6, giving a divisor of 9.
        int notSoBigReturnPadding = availablePadding / (int) (1.5 * listCount);
        if (listCount > 5) {
            return notSoBigReturnPadding;
        } else {
            return returnPadding;
        }
    }

    public ArrayList<CarouselItem> getCarouselItemList() {
        return this.carouselItems;
    }

    /**
     * Pairs the type chosen in setupItems with the icon view created for it; one is added per
     * carousel entry.
     */
    public final class CarouselItem {


        private CarouselItemType itemType;

        private SvgFontView icon;

        public final void setItemType(CarouselItemType itemType) {
            this.itemType = itemType;
        }

        public final void setIconView(SvgFontView icon) {
            this.icon = icon;
        }

    }

    /**
     * Set by setupItems: phone maps to Call, message to Sms, quicksms to SmsQuick, contact to
     * ContactSaveEdit, and settings, share, remind, native and block to the like-named types.
     */
    public enum CarouselItemType {
        Call,
        SmsQuick,
        ContactSaveEdit,
        Sms,
        Settings,
        Share,
        Remind,
        Native,
        Block
    }

    /**
     * Callbacks wired in setupItems when a listener is given; share, remind and native entries
     * call none of them.
     */
    public interface CarousellItemClickListener {
        void onCallClicked();

        /**
         * Receives the clicked icon view, unlike the other callbacks.
         */
        void onBlockClicked(View v);

        void onSmsClicked();

        void onQuickSmsClicked();

        void onSaveContactClicked();

        void onEditContactClicked();

        void onSettingsClicked();
    }
}
