/*
 * Lets the user pick phone contacts and add them to the excluded or the special contact table,
 * then returns the picks to the caller. Without contacts permission it shows a prompt that
 * requests the permission or opens a denial dialog. With permission, a background thread reads and
 * sorts the contacts and posts a message to the main-thread handler, which builds a sectioned,
 * filterable list adapter. Taps toggle a checkbox and keep `selectedContacts` and the adapter's
 * `checkedPositions` in step. The menu action normalizes each picked number, inserts it if neither
 * table has it, and finishes with the remaining picks.
 */
package call.recorder.callrecorder.modules.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.ExcludedContact;
import call.recorder.callrecorder.dao.entity.SpecialContact;
import call.recorder.callrecorder.dao.song.ContactLookup;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.external.pinnedlistview.CircularContactView;
import call.recorder.callrecorder.external.pinnedlistview.PhotoCache;
import call.recorder.callrecorder.external.pinnedlistview.PhotoLoader;
import call.recorder.callrecorder.external.pinnedlistview.PinnedHeaderListView;
import call.recorder.callrecorder.external.pinnedlistview.PinnedSectionAdapter;
import call.recorder.callrecorder.external.pinnedlistview.SearchTask;
import call.recorder.callrecorder.external.pinnedlistview.SectionItems;
import call.recorder.callrecorder.external.pinnedlistview.TaskRunner;
import call.recorder.callrecorder.external.views.ToastHelper;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

//添加特殊联系人---选择联系人
public class SelectContactAddExcluded extends PermissionActivity implements AdapterView.OnItemClickListener, PermissionHelper.PermissionResultCallback {
    /**
     * Never assigned, so it stays 0; the loader thread and the handler both read this same field,
     * so they agree on the message code.
     */
    private static int MSG_LOADED;
    /**
     * Contacts the user has ticked, in tap order; created in initViews and returned in the result
     * intent after duplicates are removed.
     */
    private ArrayList<ExcludedContact> selectedContacts;
    private LayoutInflater inflater;
    /**
     * Chooses which table the menu action writes to; onCreate overwrites this default with the
     * "type_number" extra whenever an intent is present.
     */
    private String listType = "excluded_list";
    private ProgressBar loadingBar;
    /**
     * Filled by the loader thread and handed to the adapter by the handler; it is cleared and
     * refilled on each load, so the adapter sees the new list.
     */
    private ArrayList<ExcludedContact> allContacts = new ArrayList<>();
    private PinnedHeaderListView listView;
    private ExcludedContactAdapter adapter;
    private LinearLayout permissionLayout;
    private TextView permissionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent this becomes null, and the menu action then matches neither
            // list type and inserts nothing.
            listType = intent.getStringExtra("type_number");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.select_contact_form_contacts);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must run after setContentView, since initViews looks up the list, progress bar and
        // permission views from the inflated layout.
        initViews();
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
        // Drops a pending load message, so a load that finishes after destruction does not build
        // an adapter for a dead activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (adapter != null) {
            try {
                // Stops the photo loader pool so queued thumbnail tasks do not outlive the
                // activity.
                releaseAdapter();
            } catch (MissingDataException e) {
                e.printStackTrace();
            }
        }
        if (permissionText != null) {
            permissionText.setOnClickListener(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 1001, permission is checked again; if it is now held, the prompt is
        // swapped for the progress bar and loading starts.
        if (requestCode == 1001) {
            if (PermissionHelper.hasContactsPermissions(getApplicationContext())) {
                if (permissionLayout != null)
                    permissionLayout.setVisibility(View.GONE);
                if (loadingBar != null)
                    loadingBar.setVisibility(View.VISIBLE);
                loadContacts();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result into onPermissionsGranted or onPermissionsDenied through the callback
        // interface this activity implements.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, List<String> perms) {
        if (PermissionHelper.hasContactsPermissions(getApplicationContext())) {
            if (permissionLayout != null)
                permissionLayout.setVisibility(View.GONE);
            if (loadingBar != null)
                loadingBar.setVisibility(View.VISIBLE);
            loadContacts();
            AnalyticsLogger.logEvent(getApplicationContext(), "permission_contact_got");
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms) {
        // 101 is the request code initViews uses when asking for contacts permission.
        if (requestCode == 101) {
            if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
                // Remembering a permanent denial makes the permission prompt's click handler show
                // the denial dialog instead of asking again.
                PreferenceStore.putValue(getApplicationContext(), "acr_new_pref", "pref_contact_key", true);
                PermissionHelper.showPermissionDeniedDialog(this, getString(R.string.request_permission_contacts_identify_dialog_denied));
                AnalyticsLogger.logEvent(getApplicationContext(), "launch_setting_page_contact");
            }
            ToastHelper.getInstance(this).show(getString(R.string.request_permission_contacts_identify_dialog_refuse));
            AnalyticsLogger.logEvent(getApplicationContext(), "permission_contact_refuse");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_menu, menu);
        MenuItem item = menu.findItem(R.id.selected);
        if (item == null) {
            return true;
        }
        // 2 is the value of MenuItem.SHOW_AS_ACTION_ALWAYS, so the select action always stays on
        // the toolbar.
        MenuItemCompat.setShowAsAction(item, 2);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Collects picks that were already stored, so they can be dropped from the
                // returned list after the loop.
                ArrayList<ExcludedContact> repeatData = new ArrayList<>();
                for (int i = 0; i < selectedContacts.size(); i++) {
                    ExcludedContact excludedContact = selectedContacts.get(i);
                    String strNum = excludedContact.contactPhone;
                    // Picks with an empty number are neither inserted nor flagged as repeats, so
                    // they remain in the returned list.
                    if (!TextUtils.isEmpty(strNum)) {
                        // Strips every '*', '-' and '+' (String.replace replaces all occurrences);
                        // for example "+1-555*12" becomes "155512".
                        String tmp = strNum.replaceAll("\\*", "");
                        tmp = tmp.replaceAll("\\-", "");
                        String result = tmp.replace("+", "");
                        if (TextUtils.isEmpty(excludedContact.contactName)) {
                            // A contact with no name takes its normalized number as name, and the
                            // change is made on the shared object itself.
                            excludedContact.contactName = result;
                        }
                        excludedContact.contactPhone = result;

                        SpecialContact specialContact = new SpecialContact();
                        specialContact.contactName = excludedContact.contactName;
                        specialContact.contactPhone = excludedContact.contactPhone;
                        String[] args = new String[1];
                        args[0] = excludedContact.contactPhone;
                        // A number already present in either table counts as a repeat, whichever
                        // list is being added to.
                        if (!RecordDao.hasMatchingRows(getApplicationContext(), "Exclude_contacts", null, "contact_phont=?", args, null)
                                && !RecordDao.hasMatchingRows(getApplicationContext(), "Special_contacts", null, "contact_phone=?", args, null)) {
                            if (TextUtils.equals(listType, "excluded_list")) {
                                RecordDao.insertRecord(getApplicationContext(), excludedContact);
                            } else if (TextUtils.equals(listType, "special_list")) {
                                RecordDao.insertRecord(getApplicationContext(), specialContact);
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_number_already_exit_tip), Toast.LENGTH_SHORT).show();
                            repeatData.add(excludedContact);
                        }
                    }

                }
                // What remains is returned under "selected_list" with result code 1001, so the
                // caller gets only newly added contacts plus any with empty numbers.
                selectedContacts.removeAll(repeatData);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selected_list", selectedContacts);
                setResult(1001, intent);
                finish();

                return true;
            }
        });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checkbox state in the row decides the toggle direction; both the picked list and
        // checkedPositions are updated so a recycled row redraws with the right state.
        ExcludedContact contact = adapter.getItem(position);
        CheckBox box = (CheckBox) view.findViewById(R.id.seclect_checkbox);
        if (box.isChecked()) {
            if (selectedContacts.contains(contact)) {
                selectedContacts.remove(contact);
            }
            box.setChecked(false);
            // Removing the key rather than storing false matters, because getView treats any
            // present key as checked.
            adapter.checkedPositions.remove(position);
        } else {
            if (!selectedContacts.contains(contact)) {
                selectedContacts.add(contact);
            }
            box.setChecked(true);
            adapter.checkedPositions.put(position, true);
        }
    }

    /**
     * Caches a row's views and its in-flight photo task, so a recycled row can cancel a load meant
     * for its previous contact.
     */
    private static class ContactViewHolder {
        public CircularContactView photoView;
        TextView phoneView;
        TextView nameView;
        public SearchTask<Void, Void, Bitmap> photoTask;
        TextView headerView;
        CheckBox checkBox;
    }

    /**
     * Supplies section titles, filtering and rows for the pinned-header list; rows get their
     * photos from a shared cache or from background tasks run on loaderPool.
     */
    private class ExcludedContactAdapter extends PinnedSectionAdapter<ExcludedContact> {
        private final TaskRunner loaderPool = new TaskRunner(1, 2, 10);
        /**
         * Keyed by list position; a key present means checked. releaseAdapter clears it and sets
         * it to null.
         */
        public Map<Integer, Boolean> checkedPositions = new HashMap<>();
        /**
         * Pixel size from the contact head dimension, used both to load and to square-crop each
         * photo.
         */
        private final int thumbnailSize;
        private ArrayList<ExcludedContact> contacts;

        public ExcludedContactAdapter(ArrayList<ExcludedContact> contacts) {
            // Must run before thumbnailSize is read, though neither depends on the other;
            // setContacts also rebuilds the section indexer.
            setContacts(contacts);
            thumbnailSize = getResources().getDimensionPixelSize(R.dimen.contact_head_view_width);
        }


        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            CharSequence charSequence = "";
            try {
                // Returns an empty title when the section entry is null instead of failing the
                // header draw.
                charSequence = getSectionName(getSections(), sectionIndex);
            } catch (MissingDataException e) {
                e.printStackTrace();
            }
            return charSequence;
        }

        public void setContacts(ArrayList<ExcludedContact> nContacts) {
            contacts = nContacts;
            // Section letters come from names in list order, which is why loadContacts sorts the
            // list before the adapter is built.
            setSectionIndexer(new SectionItems(extractNames(nContacts), true));
        }

        private String[] extractNames(List<ExcludedContact> contacts) {
            ArrayList<String> names = new ArrayList<>();
            if (contacts != null) {
                for (ExcludedContact contact : contacts) {
                    // Null names are passed through as they are, one entry per contact, so indexes
                    // line up with list positions.
                    names.add(contact.contactName);
                }
            }
            return names.toArray(new String[names.size()]);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final View view;
            final ContactViewHolder contactViewHolder;
            // Inflates and wires a holder only for fresh rows; recycled rows reuse the holder
            // stored in the view tag.
            if (convertView == null) {
                contactViewHolder = new ContactViewHolder();
                view = inflater.inflate(R.layout.listview_item, parent, false);
                contactViewHolder.photoView = (CircularContactView) view.findViewById(R.id.listview_item_friendPhotoImageView);
                contactViewHolder.photoView.getTextView().setTextColor(Color.WHITE);
                contactViewHolder.nameView = (TextView) view.findViewById(R.id.listview_item_contact_name);
                contactViewHolder.phoneView = (TextView) view.findViewById(R.id.listview_item_contact_phone);
                contactViewHolder.headerView = (TextView) view.findViewById(R.id.header_text);
                contactViewHolder.checkBox = (CheckBox) view.findViewById(R.id.seclect_checkbox);
                view.setTag(contactViewHolder);
            } else {
                view = convertView;
                contactViewHolder = (ContactViewHolder) convertView.getTag();
            }
            final ExcludedContact contact = getItem(position);
            final String name = contact.contactName;
            final String phone = contact.contactPhone;
            contactViewHolder.nameView.setText(name);
            contactViewHolder.phoneView.setText(phone);
            // section header
            contactViewHolder.headerView.setTextColor(getResources().getColor(R.color.text_color_main));
            // Rebinds the checkbox from checkedPositions every time, since a recycled view still
            // shows the previous row's state.
            contactViewHolder.checkBox.setChecked(checkedPositions.get(position) != null ? true : false);
            final boolean hasPhoto = !TextUtils.isEmpty(contact.photoId);
            // The view may now show a different contact, so a still-running load for the old one
            // is cancelled before it can set the wrong photo.
            if (contactViewHolder.photoTask != null && !contactViewHolder.photoTask.isCancelled()) {
                contactViewHolder.photoTask.cancel(true);
            }
            // Cache hits are drawn at once; misses with a photo id start a background load;
            // contacts with no photo id get the default head image.
            @SuppressWarnings("ConstantConditions") final Bitmap photo = hasPhoto ? PhotoCache.PhotoCacheStore.get(contact.photoId) : null;
            if (photo != null) {
                contactViewHolder.photoView.setImageBitmap(photo);
            } else if (hasPhoto) {
                contactViewHolder.photoTask =
                        new SearchTask<Void, Void, Bitmap>() {
                            @Override
                            public Bitmap doInBackground(Void... params) {
                                // if this has been cancelled, don't do anything
                                if (isCancelled()) return null;
                                Bitmap thumbnail = null;
                                if (hasPhoto) {
                                    // Decodes at thumbnailSize and then crops to an exact
                                    // thumbnailSize square, so every avatar has the same
                                    // dimensions.
                                    final Bitmap decodedBitmap = PhotoLoader.loadContactPhotoThumbnail(getApplicationContext(), contact.photoId, thumbnailSize);
                                    if (decodedBitmap != null) {
                                        thumbnail = ThumbnailUtils.
                                                extractThumbnail(decodedBitmap, thumbnailSize, thumbnailSize);
                                    }
                                }
                                return thumbnail;
                            }

                            @Override
                            public void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                // A failed or cancelled load leaves the row's current image as it
                                // is and caches nothing.
                                if (result == null)
                                    return;
                                // Caching by photo id lets later binds of the same contact skip
                                // the background load.
                                PhotoCache.PhotoCacheStore.put(contact.photoId, result);
                                contactViewHolder.photoView.setImageBitmap(result);
                            }

                        };
                loaderPool.execute(contactViewHolder.photoTask);
            } else {
                Bitmap select_default = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_head_big);
                contactViewHolder.photoView.setImageBitmap(select_default);
            }

            // Binds the section letter header for this position through the base adapter.
            bindSectionHeader(contactViewHolder.headerView, null, position);
            return view;
        }

        @Override
        public boolean matchesFilter(ExcludedContact item, CharSequence filterFromString) {
            // An empty filter matches every contact; a contact with no name never matches a
            // non-empty one.
            if (TextUtils.isEmpty(filterFromString))
                return true;
            String name = item.contactName;
            if (TextUtils.isEmpty(name))
                return false;
            // Case-insensitive substring match in the default locale; for example filter "AN"
            // matches "Daniel".
            String filterString = filterFromString.toString().toLowerCase(Locale.getDefault() );
            return name.toLowerCase(Locale.getDefault() ).contains(filterString);
        }

        @Override
        public ArrayList<ExcludedContact> getContacts() {
            return contacts;
        }
    }

    /**
     * Throws when no adapter exists; onDestroy checks for null first, so there the exception is
     * not reached.
     */
    private void releaseAdapter() throws MissingDataException {
        if (adapter == null) {
            throw new MissingDataException();
        }
        // Shuts down the photo thread pool before checked state is cleared.
        adapter.loaderPool.shutdown(true);
        if (adapter.checkedPositions != null) {
            adapter.checkedPositions.clear();
            adapter.checkedPositions = null;
        }
    }

    private CharSequence getSectionName(Object[] section_names,
                                        int sectionIndex) throws MissingDataException {
        // A null section entry is reported as MissingDataException; getSectionTitle catches it and
        // falls back to an empty title.
        if ((SectionItems.Section) section_names[sectionIndex] == null) {
            throw new MissingDataException();
        }
        return ((SectionItems.Section) section_names[sectionIndex]).getTitle();
    }

    //处理完全无权限的情况
    private void initViews() {
        inflater = LayoutInflater.from(getApplicationContext());
        loadingBar = (ProgressBar) findViewById(R.id.loading_img);
        listView = (PinnedHeaderListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        selectedContacts = new ArrayList<>();
        permissionLayout = (LinearLayout) findViewById(R.id.ll_permission);
        permissionText = (TextView) findViewById(R.id.tv_permission);
        permissionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True only after onPermissionsDenied saw a permanent denial; then a dialog is
                // shown, since a new request would not reach the user.
                boolean isPermission2Denied = (Boolean) PreferenceStore.getValue(getApplicationContext(), "acr_new_pref", "pref_contact_key", false);
                if (isPermission2Denied) {
                    PermissionHelper.showPermissionDeniedDialog(SelectContactAddExcluded.this, getString(R.string.request_permission_contacts_identify_dialog_denied));
                    AnalyticsLogger.logEvent(getApplicationContext(), "launch_setting_page_contact");
                } else {
                    PermissionHelper.requestPermissions(SelectContactAddExcluded.this,
                            101, PermissionHelper.contactsPermissions);
                }
                AnalyticsLogger.logEvent(getApplicationContext(), "request_contact_permission");
            }
        });
        // Without permission only the prompt is shown and nothing loads until a grant arrives
        // through onPermissionsGranted or onActivityResult.
        if (!PermissionHelper.hasContactsPermissions(getApplicationContext())) {
            loadingBar.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
        } else {
            permissionLayout.setVisibility(View.GONE);
            loadContacts();
        }
    }

    /**
     * Created during field initialization on the main thread, so its messages run on the UI thread
     * where the views may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_LOADED) {
                try {

                    loadingBar.setVisibility(View.GONE);
                    // Each load builds a new adapter over allContacts, so checked state from an
                    // earlier adapter is not carried over.
                    adapter = new ExcludedContactAdapter(allContacts);
                    int c = getResources().getColor(R.color.white);
                    adapter.setHeaderBackgroundColor(c);
                    adapter.setHeaderTextColor(getResources().getColor(R.color.text_color_main));
                    final View header = inflater.inflate(R.layout.pinned_header_listview_side_header, listView, false);
                    listView.setPinnedHeaderView(header);
                    listView.setAdapter(adapter);
                    // The adapter also acts as the scroll listener, so it can update the pinned
                    // header while scrolling.
                    listView.setOnScrollListener(adapter);
                    listView.setEnableHeaderTransparencyChanges(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing by default.
            return false;
        }
    });

    private void loadContacts() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Contact lookup and sorting run off the main thread; only the finished list is
                // handed over through the handler.
                ArrayList<ExcludedContact> contacts = ContactLookup.listExcludedContacts(getApplicationContext());
                Collections.sort(contacts, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareContacts((ExcludedContact) lhs, (ExcludedContact) rhs);
                    }

                    public int compareContacts(ExcludedContact left, ExcludedContact right) {
                        // An empty or null name sorts as a space, which comes before letters; for
                        // example ' ' (32) is less than 'A' (65).
                        final char l = TextUtils.isEmpty(left.contactName) ? ' ' : left.contactName.charAt(0);
                        final char r = TextUtils.isEmpty(right.contactName) ? ' ' : right.contactName.charAt(0);
                        // First letters are compared ignoring case; "bob" versus "Alice" gives 'B'
                        // (66) minus 'A' (65) = 1, so Alice comes first.
                        final int compare = Character.toUpperCase(l) - Character.toUpperCase(r);
                        // Equal first letters fall back to a case-sensitive full compare; "alice"
                        // versus "Alan" compares 'l' (108) with 'l' (108), then 'i' (105) with 'a'
                        // (97), so Alan comes first.
                        return compare == 0 && left.contactName != null && right.contactName != null
                                ? left.contactName.compareTo(right.contactName) : compare;
                    }
                });
                // allContacts is refilled on this worker thread before the message is posted; the
                // handler reads it only after receiving that message.
                allContacts.clear();
                allContacts.addAll(contacts);
                Message msg = Message.obtain();
                msg.what = MSG_LOADED;
                handler.sendMessage(msg);
            }
        });
        // Names the worker thread so it can be told apart from other threads in thread listings.
        t.setName("SelectContactFragment->initView");
        t.start();
    }


    /**
     * Checked exception marking a missing adapter or section entry; every thrower in this class is
     * wrapped by a caller that catches it and prints the trace.
     */
    class MissingDataException extends Exception {
        @Override
        public String toString() {
            return super.toString();
        }
    }

}
