/*
 * Lists the excluded contacts loaded through RecordDao and lets the user add or delete them.
 * Numbers are added either by picking contacts in SelectContactAddExcluded, whose result returns
 * through onActivityResult, or by typing one into a dialog that first checks the special and
 * excluded tables. Deletion uses the ListView's modal multi-choice mode: checked rows collect in
 * selectedContacts, and confirming the delete dialog removes them from the shown list and the
 * Exclude_contacts table before the action mode ends. excludedContacts is the list handed to the
 * adapter, so each change to it is followed by setContacts and notifyDataSetChanged.
 */
package call.recorder.callrecorder.modules.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.entity.ExcludedContact;
import call.recorder.callrecorder.dao.entity.SpecialContact;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.modules.audiolist.ExcludedContactAdapter;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ExcludedCallNumberActivity extends PermissionActivity implements AbsListView.MultiChoiceModeListener {

    private ListView excludedListView;
    /**
     * Loaded once in onCreate; every later add or delete edits this list and pushes it back to the
     * adapter.
     */
    private List<ExcludedContact> excludedContacts;
    private ExcludedContactAdapter adapter;
    private Context appContext;
    private PopupWindow optionsPopup;
    /**
     * Set while the contextual delete mode is active and reset to null when it ends, so
     * finishActionMode does nothing outside that mode.
     */
    private ActionMode actionMode;
    /**
     * Mirrors the checked rows during action mode; onItemCheckedStateChanged keeps each contact in
     * it at most once and onDestroyActionMode empties it.
     */
    private List<ExcludedContact> selectedContacts = new ArrayList<>();
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluded_layout);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        final TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.excludedcall_toolbar_title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
                finish();
            }
        });

        appContext = getApplicationContext();
        excludedContacts = RecordDao.getExcludedContacts(appContext);
        // The popup is built once here and reused; the toolbar menu item toggles it open and
        // closed.
        optionsPopup = createPopupWindow(appContext);

        excludedListView = (ListView) findViewById(R.id.excluded_listview);
        // MULTIPLE_MODAL makes a long press on a row start the contextual action mode, with this
        // activity receiving its callbacks.
        excludedListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        excludedListView.setMultiChoiceModeListener(this);
        adapter = new ExcludedContactAdapter(appContext);
        excludedListView.setAdapter(adapter);
        adapter.setContacts(excludedContacts);
        adapter.notifyDataSetChanged();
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
        // The lists are cleared and the popup dismissed before super.onDestroy, so the popup
        // window does not outlive the activity.
        if (selectedContacts != null) {
            selectedContacts.clear();
        }
        if (excludedContacts != null) {
            excludedContacts.clear();
        }
        if (optionsPopup != null) {
            optionsPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used when the popup launches SelectContactAddExcluded; only
        // that code with a non-null intent is handled. The picked contacts come back under
        // selected_list, one excluded_add_one event is logged per contact, and they are appended
        // to the shown list as they are.
        if (1001 == requestCode && data != null) {
            ArrayList<ExcludedContact> contactsList = data.getParcelableArrayListExtra("selected_list");
            if (contactsList != null && contactsList.size() > 0) {
                for (ExcludedContact contact : contactsList) {
                    AnalyticsLogger.logEvent(appContext, "excluded_add_one");
                }
                excludedContacts.addAll(contactsList);
                adapter.setContacts(excludedContacts);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.excluded_add_contacts_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.excluded_menu);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the add item on the toolbar instead of
        // in the overflow menu.
        MenuItemCompat.setShowAsAction(menuItem, 2);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (optionsPopup != null) {
                    if (optionsPopup.isShowing()) {
                        optionsPopup.dismiss();
                    } else {
                        // The x offset takes the screen width in pixels, subtracts the label's
                        // character count and scales the result as dp: a width of 1080 and a
                        // 15-character label give dpToPx(1065), which is 3195 px at density 3. The
                        // y offset of -25 dp moves the popup up from the toolbar's bottom edge.
                        int length = getString(R.string.excludedcall_menu_select_contacts).length();
                        optionsPopup.showAsDropDown(toolbar, dpToPx(appContext, getScreenWidth() - length),
                                dpToPx(appContext, 25) * -1);
                    }
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Entering action mode stores the mode so it can be finished later, and shows a checkbox
        // on every row.
        actionMode = mode;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_delete, menu);
        for (ExcludedContact contact : excludedContacts) {
            contact.isShowCheckBox = true;
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                showDeleteDialog();
                return true;
            case R.id.action_select_all:
                // Select-all toggles: if every row is checked it unchecks them all, otherwise it
                // checks them all. Each setItemChecked call comes back through
                // onItemCheckedStateChanged, which updates selectedContacts.
                setAllChecked(!isAllSelected());
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaving action mode, whether through the delete path or by the user, empties the
        // selection and hides and unchecks every row's checkbox.
        if (!selectedContacts.isEmpty()) {
            selectedContacts.clear();

        }
        for (ExcludedContact contact : excludedContacts) {
            contact.isShowCheckBox = false;
            contact.isChecked = false;
        }
        adapter.notifyDataSetChanged();
        actionMode = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The row object gets the checked flag the adapter draws from, and the contains checks
        // keep selectedContacts free of repeats.
        ExcludedContact contact = (ExcludedContact) adapter.getItem(position);
        contact.isChecked = checked;
        adapter.notifyDataSetChanged();
        if (checked) {
            if (!selectedContacts.contains(contact)) {
                selectedContacts.add(contact);
            }
        } else {
            if (selectedContacts.contains(contact)) {
                selectedContacts.remove(contact);
            }
        }
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which clears selectedContacts, so any work
     * that reads the selection has to run before this call.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Builds the drop-down opened from the toolbar menu with two actions: picking contacts, which
     * starts SelectContactAddExcluded for request 1001, or typing a number in showAddNumberDialog.
     * The transparent background together with focusable and outside-touchable lets a touch
     * outside close it. Both actions dismiss it through the optionsPopup field, which is already
     * assigned by the time any click can happen.
     */
    private PopupWindow createPopupWindow(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.exclude_popup, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        TextView selectTV = (TextView) contentView.findViewById(R.id.excluded_select_contacts);
        selectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectIntent = new Intent();
                selectIntent.setClass(appContext, SelectContactAddExcluded.class);
                selectIntent.putExtra("type_number", "excluded_list");
                ExcludedCallNumberActivity.this.startActivityForResult(selectIntent, 1001);
                optionsPopup.dismiss();
            }
        });

        TextView addTV = (TextView) contentView.findViewById(R.id.excluded_add);
        addTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddNumberDialog();
                optionsPopup.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Shows a dialog for typing one number to exclude; the save view's click handler runs the
     * checks and the insert.
     */
    private void showAddNumberDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.excluded_add_number_dialog, null);
        final TextView inputTV = (TextView) dialogView.findViewById(R.id.save);
        final EditText inputET = (EditText) dialogView.findViewById(R.id.edit_number);
        inputET.setFocusable(true);
        inputET.setFocusableInTouchMode(true);

        final AlertDialog addNumberDialog = new AlertDialog.Builder(this)
                .setView(dialogView).create();

        addNumberDialog.show();

        inputTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty entry only shows a toast and leaves the dialog open so the user can
                // type again.
                if (inputET.getText() == null) {
                    Toast.makeText(appContext, getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                String number = inputET.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(appContext, getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                SpecialContact specialContact = new SpecialContact();
                specialContact.contactPhone = number;
                String[] whereArgs = new String[]{String.valueOf(number)};
                // Special_contacts is checked first, so a number present in both tables gets the
                // special-list message; either match closes the dialog without adding anything.
                boolean inSpecialDb = RecordDao.hasMatchingRows(getApplicationContext(), "Special_contacts", null, "contact_phone=?", whereArgs, null);
                if (inSpecialDb) {
                    Toast.makeText(appContext, getResources().getString(R.string.special_list_exit_special_tip), Toast.LENGTH_SHORT).show();
                    addNumberDialog.dismiss();
                    return;
                }

                ExcludedContact excludedContact = new ExcludedContact();
                excludedContact.contactPhone = number;
                String[] whereArgsExclude = new String[]{String.valueOf(number)};
                boolean inExcludeDb = RecordDao.hasMatchingRows(getApplicationContext(), "Exclude_contacts", null, "contact_phont=?", whereArgsExclude, null);
                if (inExcludeDb) {
                    Toast.makeText(appContext, getResources().getString(R.string.excludedcall_add_tips), Toast.LENGTH_SHORT).show();
                    addNumberDialog.dismiss();
                    return;
                }

                // Otherwise the number is added to the shown list, stored through RecordDao and
                // logged as excluded_add_one.
                excludedContacts.add(excludedContact);
                adapter.setContacts(excludedContacts);
                adapter.notifyDataSetChanged();
                RecordDao.insertRecord(getApplicationContext(), excludedContact);
                AnalyticsLogger.logEvent(appContext, "excluded_add_one");
                addNumberDialog.dismiss();
            }
        });
        // The keyboard is requested 200 ms later through the EditText's message queue, after the
        // dialog has been shown.
        inputET.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyboard(inputET);
            }
        }, 200);
    }

    /**
     * Confirmation dialog for deleting the checked rows; a tap outside it does not close it.
     */
    private void showDeleteDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.delete_excluded_dialog, null);
        final TextView cancelTV = (TextView) dialogView.findViewById(R.id.cancel);
        final TextView okTV = (TextView) dialogView.findViewById(R.id.ok);

        final AlertDialog cancelDialog = new AlertDialog.Builder(this)
                .setView(dialogView).create();
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.show();

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
            }
        });

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, OK does nothing and the dialog stays open.
                // deleteSelectedFromDb reads selectedContacts, and finishActionMode clears it
                // through onDestroyActionMode, so the database delete has to come first.
                if (!selectedContacts.isEmpty()) {
                    excludedContacts.removeAll(selectedContacts);
                    adapter.setContacts(excludedContacts);
                    adapter.notifyDataSetChanged();
                    deleteSelectedFromDb();
                    finishActionMode();
                    cancelDialog.dismiss();
                }
            }
        });
    }

    /**
     * For each selected contact, deletes the Exclude_contacts rows matching its phone number and
     * logs the value RecordDao returns.
     */
    private void deleteSelectedFromDb() {
        if (!selectedContacts.isEmpty()) {
            for (ExcludedContact contact : selectedContacts) {
                String[] whereArgs = new String[]{String.valueOf(contact.contactPhone)};
                AppLog.logDebug("ExcludedCallNumberActivity-->delete success " + RecordDao.deleteRecords(getApplicationContext(), "Exclude_contacts",
                        "contact_phont=?", whereArgs));
            }
        }
    }

    private void setAllChecked(boolean state) {
        for (int i = 0; i < excludedContacts.size(); i++) {
            excludedListView.setItemChecked(i, state);
        }
    }

    /**
     * Compares the ListView's checked count with the list size. With an empty list, 0 equals 0, so
     * select-all calls setAllChecked(false), whose loop does nothing.
     */
    private boolean isAllSelected() {
        return excludedListView.getCheckedItemCount() == excludedContacts.size();
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 25 dp at density 2.75 is 68.75
     * + 0.5 = 69.25, which gives 69 px.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
