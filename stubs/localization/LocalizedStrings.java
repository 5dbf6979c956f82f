// Stand-in for the caller-ID SDK's missing localization.LocalizedStrings (also called as
// common.LocalizedStrings): the SDK's texts as public fields, read from the app's resources
// (values/strings_calldorado.xml) so that they follow the device language.
package localization;

import android.content.Context;
import android.content.res.Resources;

import com.calldorado.android.R;

public class LocalizedStrings {

    private static LocalizedStrings instance;
    private static java.util.Locale instanceLocale;

    /** Name shown for a caller whose name is not known. */
    public String defaultCallerName;
    public String privateCallerName;
    public String hiddenCallerName;
    public String spamCallerName;

    public String callText;
    public String lastCallHeader;
    public String missedCallHeader;
    public String searchHint;
    public String selectCountryTitle;
    public String blockedNumbersTitle;
    public String blockedListHeader;
    public String licensesText;

    public String loadingDescription;
    public String loadingDescriptionAlt;
    public String linkAcceptText;
    public String linkAcceptTextAlt;
    public String linkText;
    public String linkTextAlt;
    public String loadingMessage;
    public String loadingMessageAlt;
    public String tryAgainButtonText;
    public String footerText;
    public String optInTitle;
    public String optInAccept;

    public String wicDragHint;
    public String wicDismissHint;
    public String quickActionSms;
    public String quickActionBlock;
    public String quickActionMute;
    public String quickActionReminder;
    public String quickActionDismiss;
    public String[] quickSmsTexts;
    public String customSmsText;
    public String customSmsHint;
    public String sendText;
    public String cancelText;
    public String reminderTitle;
    public String[] reminderOptions;
    public String reminderNotificationTitle;
    public String blockDialogTitle;
    public String blockDialogMessage;
    public String blockText;

    private LocalizedStrings(Resources res) {
        defaultCallerName = res.getString(R.string.cdo_unknown_caller);
        privateCallerName = res.getString(R.string.cdo_private_number);
        hiddenCallerName = res.getString(R.string.cdo_hidden_number);
        spamCallerName = res.getString(R.string.cdo_spam_caller);
        callText = res.getString(R.string.cdo_call);
        lastCallHeader = res.getString(R.string.cdo_last_call);
        missedCallHeader = res.getString(R.string.cdo_missed_call);
        searchHint = res.getString(R.string.cdo_search_hint);
        selectCountryTitle = res.getString(R.string.cdo_select_country);
        blockedNumbersTitle = res.getString(R.string.cdo_blocked_numbers);
        blockedListHeader = res.getString(R.string.cdo_blocked_list_header);
        licensesText = res.getString(R.string.cdo_licenses_text);
        loadingDescription = res.getString(R.string.cdo_loading_description);
        loadingDescriptionAlt = res.getString(R.string.cdo_loading_description_alt);
        linkAcceptText = res.getString(R.string.cdo_link_accept);
        linkAcceptTextAlt = res.getString(R.string.cdo_link_accept_alt);
        linkText = res.getString(R.string.cdo_link_text);
        linkTextAlt = res.getString(R.string.cdo_link_text_alt);
        loadingMessage = res.getString(R.string.cdo_loading_message);
        loadingMessageAlt = res.getString(R.string.cdo_loading_message_alt);
        tryAgainButtonText = res.getString(R.string.cdo_try_again);
        footerText = res.getString(R.string.cdo_footer);
        optInTitle = res.getString(R.string.cdo_opt_in_title);
        optInAccept = res.getString(R.string.cdo_opt_in_accept);
        wicDragHint = res.getString(R.string.cdo_wic_drag_hint);
        wicDismissHint = res.getString(R.string.cdo_wic_dismiss_hint);
        quickActionSms = res.getString(R.string.cdo_action_sms);
        quickActionBlock = res.getString(R.string.cdo_action_block);
        quickActionMute = res.getString(R.string.cdo_action_mute);
        quickActionReminder = res.getString(R.string.cdo_action_reminder);
        quickActionDismiss = res.getString(R.string.cdo_action_dismiss);
        quickSmsTexts = res.getStringArray(R.array.cdo_quick_sms_texts);
        customSmsText = res.getString(R.string.cdo_custom_sms);
        customSmsHint = res.getString(R.string.cdo_custom_sms_hint);
        sendText = res.getString(R.string.cdo_send);
        cancelText = res.getString(R.string.cdo_cancel);
        reminderTitle = res.getString(R.string.cdo_reminder_title);
        reminderOptions = res.getStringArray(R.array.cdo_reminder_options);
        reminderNotificationTitle = res.getString(R.string.cdo_reminder_notification);
        blockDialogTitle = res.getString(R.string.cdo_block_title);
        blockDialogMessage = res.getString(R.string.cdo_block_message);
        blockText = res.getString(R.string.cdo_block);
    }

    public static synchronized LocalizedStrings getInstance(Context context) {
        java.util.Locale locale = context.getResources().getConfiguration().locale;
        if (instance == null || !locale.equals(instanceLocale)) {
            instance = new LocalizedStrings(context.getResources());
            instanceLocale = locale;
        }
        return instance;
    }
}
