// Stand-in for the app's own backend (the servers behind network.ApiConfig and the survey, mail and media
// hosts; not to be had): the in-memory state of the replacement server BackendServer. Accounts, login codes,
// service numbers, server ("merge") recordings, uploaded subscriptions, surveys, uploaded screenshots and
// forgot-PIN mail codes. Tests and the start seed it and read it back through the methods below; the server
// changes it as the app's requests come in. Every method locks the store.
package call.recorder.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class BackendStore {

    /** A login code (SMS or voice) stays good this long after it was issued. */
    public static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    /** Account status as App.User.GetUserInfo reports it: anything but 0 signs the app out. */
    public static final int STATUS_ACTIVE = 0;
    public static final int STATUS_DEACTIVATED = 1;

    /** A phone account, keyed by uid = area + number ("+44" + "7700900123"). */
    public static class Account {
        public final String uid;
        public final String area;
        public final String number;
        public int status = STATUS_ACTIVE;
        /** Between App.User.LogIn and App.User.LogOut. */
        public boolean signedIn;
        /** The subscription state; taken from the bound order when there is one. */
        public boolean valid;
        /** The order bound by App.User.LogIn, "" for none. */
        public String orderId = "";
        public String dateCreated = formatDate(System.currentTimeMillis());
        public String dateExpired = "";
        public int isTrial;

        Account(String area, String number) {
            this.uid = area + number;
            this.area = area;
            this.number = number;
        }
    }

    /** A service number of App.User.GetNewServiceNum; area and phone number without "+". */
    public static class ServiceNumber {
        public String phoneNumber;
        /** "0" the outgoing (local) number, "1" the incoming number. */
        public String feature;
        public String region;
        public String flag;
        public String area;
    }

    /** A recording held by the server for an account, listed by App.User.GetRecordList. */
    public static class Recording {
        public final String uid;
        public final String callUuid;
        /** The call start, epoch seconds. */
        public long startTime = System.currentTimeMillis() / 1000;
        public int durationSeconds;
        public String fromNum = "";
        public String toNum = "";
        public String price = "0";
        /** -1 and 0 outgoing, 1 incoming. */
        public int receive;
        /** The audio served at the recording's RecordingUrl. */
        public byte[] audio;
        /** File extension of the download ("wav", "mp3", "amr"). */
        public String extension = "wav";

        Recording(String uid, String callUuid, byte[] audio) {
            this.uid = uid;
            this.callUuid = callUuid;
            this.audio = audio;
        }
    }

    /** A purchase uploaded by App.Credit.Subscribe (or first named by App.User.LogIn). */
    public static class Subscription {
        public final String orderId;
        public String packageName = "";
        public String productId = "";
        public String purchaseToken = "";
        public long purchaseTime;
        /** The account it is bound to, "-1" while unbound. */
        public String uid = "-1";
        /** "-1" while not cancelled. */
        public String cancelReason = "-1";

        Subscription(String orderId) {
            this.orderId = orderId;
        }

        /** The end of the paid period, 0 for a product without one (a one-time purchase). */
        public long endTime() {
            int days = periodDays(productId);
            return days == 0 ? 0 : purchaseTime + days * 24L * 3600 * 1000;
        }

        public boolean isCurrent(long now) {
            long end = endTime();
            return "-1".equals(cancelReason) && (end == 0 || now < end);
        }
    }

    /** A survey answer as posted to one of the three survey hosts. */
    public static class Survey {
        /** The host it was sent to (qstn.feedback.example, survey-api.example or survey.example). */
        public final String host;
        public final Map<String, String> fields;

        Survey(String host, Map<String, String> fields) {
            this.host = host;
            this.fields = fields;
        }
    }

    /** A screenshot uploaded to the media host. */
    public static class Upload {
        public final String name;
        public final String fileName;
        public final byte[] data;
        /** The name it is kept (and served) under. */
        public final String storedName;

        Upload(String name, String fileName, byte[] data, String storedName) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
            this.storedName = storedName;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<ServiceNumber> serviceNumbers = new ArrayList<>();
    private final List<Recording> recordings = new ArrayList<>();
    private final List<Recording> deletedRecordings = new ArrayList<>();
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    private final List<Survey> surveys = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final Map<String, String> mailCodes = new LinkedHashMap<>();
    /** uid (area + number) -> the last code issued, kept after use. */
    private final Map<String, String> issuedCodes = new LinkedHashMap<>();
    /** uid -> the code that VerifyCode still accepts, and when it was issued. */
    private final Map<String, String> pendingCodes = new LinkedHashMap<>();
    private final Map<String, Long> pendingCodeTimes = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> refused = new ArrayList<>();
    /** The key the server checks signatures with; null: the app's own (com.cipher.CipherUtils). */
    private String signingKey;

    // ---------------------------------------------------------------- seeding (tests and the start)

    /** Forgets everything. */
    public synchronized void reset() {
        accounts.clear();
        serviceNumbers.clear();
        recordings.clear();
        deletedRecordings.clear();
        subscriptions.clear();
        surveys.clear();
        uploads.clear();
        mailCodes.clear();
        issuedCodes.clear();
        pendingCodes.clear();
        pendingCodeTimes.clear();
        requests.clear();
        refused.clear();
        signingKey = null;
    }

    /** The account of area + number, signed in; made anew (active) if it was not there or was deactivated. */
    public synchronized Account addAccount(String area, String number) {
        Account account = accounts.get(area + number);
        if (account == null || account.status == STATUS_DEACTIVATED) {
            account = new Account(area, number);
            accounts.put(account.uid, account);
        }
        account.signedIn = true;
        return account;
    }

    /** A service number; a leading "+" of area or number is dropped, as the server sends none. */
    public synchronized ServiceNumber addServiceNumber(String area, String phoneNumber, String feature,
                                                       String region, String flag) {
        ServiceNumber number = new ServiceNumber();
        number.area = stripPlus(area);
        number.phoneNumber = stripPlus(phoneNumber);
        number.feature = feature;
        number.region = region;
        number.flag = flag;
        serviceNumbers.add(number);
        return number;
    }

    /** A server recording of the account area + number; its other fields may be set on the result. */
    public synchronized Recording addRecording(String area, String number, String callUuid, byte[] audio) {
        Recording recording = new Recording(area + number, callUuid, audio);
        recording.fromNum = area + number;
        recordings.add(recording);
        return recording;
    }

    /** Makes the server check signatures with another key than the app's, so that it refuses them. */
    public synchronized void setSigningKey(String key) {
        signingKey = key;
    }

    // ---------------------------------------------------------------- reading back

    public synchronized Account account(String uid) {
        return accounts.get(uid);
    }

    /** The last login code issued to uid (area + number), used or not; null for none. */
    public synchronized String lastCode(String uid) {
        return issuedCodes.get(uid);
    }

    public synchronized List<ServiceNumber> serviceNumbers() {
        return new ArrayList<>(serviceNumbers);
    }

    /** The recordings the server still holds for uid. */
    public synchronized List<Recording> recordings(String uid) {
        List<Recording> list = new ArrayList<>();
        for (Recording recording : recordings) {
            if (recording.uid.equals(uid)) {
                list.add(recording);
            }
        }
        return list;
    }

    /** The recordings removed by App.User.DeleteRecord, oldest first. */
    public synchronized List<Recording> deletedRecordings() {
        return new ArrayList<>(deletedRecordings);
    }

    public synchronized Subscription subscription(String orderId) {
        return subscriptions.get(orderId);
    }

    public synchronized List<Subscription> subscriptions() {
        return new ArrayList<>(subscriptions.values());
    }

    public synchronized List<Survey> surveys() {
        return new ArrayList<>(surveys);
    }

    /** The last forgot-PIN code mailed to email; null for none. */
    public synchronized String lastMailCode(String email) {
        return mailCodes.get(email);
    }

    /** Every request handled, in order: "App.User.LogIn 200", "survey.example/api/v1/feedback 401", ... */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests refused for a wrong or missing signature, in the same form. */
    public synchronized List<String> refused() {
        return new ArrayList<>(refused);
    }

    // ---------------------------------------------------------------- used by the server

    synchronized String signingKey() {
        return signingKey != null ? signingKey : com.cipher.CipherUtils.getCipherKeyFromJNI();
    }

    synchronized void logRequest(String what, String ret, boolean refusedSignature) {
        requests.add(what + " " + ret);
        if (refusedSignature) {
            refused.add(what + " " + ret);
        }
    }

    /** Issues a new code for uid. */
    synchronized void issueCode(String uid, String code) {
        issuedCodes.put(uid, code);
        pendingCodes.put(uid, code);
        pendingCodeTimes.put(uid, System.currentTimeMillis());
    }

    /** "true" when code is the pending code of uid (it is used up then), else the reason. */
    synchronized String checkCode(String uid, String code) {
        String pending = pendingCodes.get(uid);
        if (pending == null || System.currentTimeMillis() - pendingCodeTimes.get(uid) > CODE_LIFETIME_MS) {
            pendingCodes.remove(uid);
            pendingCodeTimes.remove(uid);
            return "5:The verification code has expired. Please try again later";
        }
        if (!pending.equals(code)) {
            return "4:Verification Code Wrong";
        }
        pendingCodes.remove(uid);
        pendingCodeTimes.remove(uid);
        return "true";
    }

    /** Records an uploaded purchase (new or updated). */
    synchronized Subscription putSubscription(String orderId, String packageName, String productId,
                                              String purchaseToken, long purchaseTime) {
        Subscription subscription = subscriptions.get(orderId);
        if (subscription == null) {
            subscription = new Subscription(orderId);
            subscriptions.put(orderId, subscription);
        }
        subscription.packageName = packageName;
        subscription.productId = productId;
        subscription.purchaseToken = purchaseToken;
        subscription.purchaseTime = purchaseTime;
        return subscription;
    }

    /** Log-in: the account of area + number (made if new, or again after a deactivation), signed in. */
    synchronized Account logIn(String area, String number) {
        return addAccount(area, number);
    }

    /** Binds the order to the account and takes its subscription state. */
    synchronized void bindOrder(Account account, Subscription subscription) {
        subscription.uid = account.uid;
        account.orderId = subscription.orderId;
    }

    /** Brings the account's valid / dateExpired up to date from its bound order. */
    synchronized void refreshSubscription(Account account) {
        Subscription subscription = subscriptions.get(account.orderId);
        if (subscription != null && account.uid.equals(subscription.uid)) {
            account.valid = subscription.isCurrent(System.currentTimeMillis());
            account.dateExpired = subscription.endTime() == 0 ? "" : formatDate(subscription.endTime());
        }
    }

    synchronized Recording findRecording(String callUuid) {
        for (Recording recording : recordings) {
            if (recording.callUuid.equals(callUuid)) {
                return recording;
            }
        }
        return null;
    }

    /** Removes the recording callUuid of uid; false when it has none. */
    synchronized boolean deleteRecording(String uid, String callUuid) {
        for (Recording recording : recordings) {
            if (recording.uid.equals(uid) && recording.callUuid.equals(callUuid)) {
                recordings.remove(recording);
                deletedRecordings.add(recording);
                return true;
            }
        }
        return false;
    }

    synchronized void signOut(Account account) {
        account.signedIn = false;
    }

    /** Closes the account: signed out, its recordings gone, its order unbound. */
    synchronized void deactivate(Account account) {
        account.status = STATUS_DEACTIVATED;
        account.signedIn = false;
        account.valid = false;
        account.dateExpired = "";
        for (Recording recording : recordings(account.uid)) {
            recordings.remove(recording);
        }
        Subscription subscription = subscriptions.get(account.orderId);
        if (subscription != null && account.uid.equals(subscription.uid)) {
            subscription.uid = "-1";
        }
        account.orderId = "";
    }

    synchronized void addSurvey(String host, Map<String, String> fields) {
        surveys.add(new Survey(host, Collections.unmodifiableMap(new LinkedHashMap<>(fields))));
    }

    synchronized Upload addUpload(String name, String fileName, byte[] data) {
        String base = name.replaceAll("[^A-Za-z0-9._-]", "_");
        Upload upload = new Upload(name, fileName, data, (uploads.size() + 1) + "_" + base);
        uploads.add(upload);
        return upload;
    }

    synchronized Upload findUpload(String storedName) {
        for (Upload upload : uploads) {
            if (upload.storedName.equals(storedName)) {
                return upload;
            }
        }
        return null;
    }

    synchronized void putMailCode(String email, String code) {
        mailCodes.put(email, code);
    }

    // ---------------------------------------------------------------- helpers

    /** The paid period of a product id of SubscriptionSkus; 0 for one without (acr_pro_no_ads). */
    static int periodDays(String productId) {
        String id = productId == null ? "" : productId.toLowerCase(Locale.US);
        if (id.contains("week")) {
            return 7;
        }
        if (id.contains("year")) {
            return 365;
        }
        if (id.contains("6_month") || id.contains("six_month")) {
            return 182;
        }
        if (id.contains("3_mon")) {
            return 91;
        }
        if (id.contains("mon")) {
            return 30;
        }
        return 0;
    }

    static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String stripPlus(String value) {
        return value != null && value.startsWith("+") ? value.substring(1) : value;
    }
}
