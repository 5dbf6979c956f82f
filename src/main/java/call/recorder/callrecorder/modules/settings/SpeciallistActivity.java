package call.recorder.callrecorder.modules.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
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
import call.recorder.callrecorder.dao.entity.SpecialContact;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.modules.audiolist.ExcludedContactAdapter2;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The special list: the numbers recorded when the record source is "Special list". It keeps
 * specialContacts in step with the Special_contacts table; numbers come from the contact picker
 * or are typed in, and multi-select deletion uses a modal action mode.
 */
public class SpeciallistActivity extends PermissionActivity implements AbsListView.MultiChoiceModeListener {

    private ListView specialListView;
    private List<SpecialContact> specialContacts;
    private ExcludedContactAdapter2 adapter;
    private Context appContext;
    private PopupWindow optionsPopup;
    private ActionMode actionMode;
    private List<SpecialContact> selectedContacts = new ArrayList<>();
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluded_layout);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        final TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.special_list_title);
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
        specialContacts = RecordDao.getSpecialContacts(appContext);
        optionsPopup = createPopupWindow(appContext);

        specialListView = (ListView) findViewById(R.id.excluded_listview);
        specialListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        specialListView.setMultiChoiceModeListener(this);
        adapter = new ExcludedContactAdapter2(appContext);
        specialListView.setAdapter(adapter);
        adapter.setContacts(specialContacts);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (selectedContacts != null) {
            selectedContacts.clear();
        }
        if (specialContacts != null) {
            specialContacts.clear();
        }
        if (optionsPopup != null) {
            optionsPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker has already stored the chosen contacts in Special_contacts, so the list is
        // read again from the table.
        if (1001 == requestCode && data != null) {
            ArrayList<Parcelable> added = data.getParcelableArrayListExtra("selected_list");
            if (added != null && added.size() > 0) {
                for (int i = 0; i < added.size(); i++) {
                    AnalyticsLogger.logEvent(appContext, "special_add_one");
                }
                specialContacts.clear();
                specialContacts.addAll(RecordDao.getSpecialContacts(appContext));
                adapter.setContacts(specialContacts);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.excluded_add_contacts_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.excluded_menu);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (optionsPopup != null) {
                    if (optionsPopup.isShowing()) {
                        optionsPopup.dismiss();
                    } else {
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
        actionMode = mode;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_delete, menu);
        for (SpecialContact contact : specialContacts) {
            contact.isShowCheckBox = true;
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                showDeleteDialog();
                return true;
            case R.id.action_select_all:
                setAllChecked(!isAllSelected());
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectedContacts.clear();
        for (SpecialContact contact : specialContacts) {
            contact.isShowCheckBox = false;
            contact.isChecked = false;
        }
        adapter.notifyDataSetChanged();
        actionMode = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        SpecialContact contact = (SpecialContact) adapter.getItem(position);
        contact.isChecked = checked;
        adapter.notifyDataSetChanged();
        if (checked) {
            if (!selectedContacts.contains(contact)) {
                selectedContacts.add(contact);
            }
        } else {
            selectedContacts.remove(contact);
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Same two entries as the excluded list: pick from contacts, or type a number.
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
                selectIntent.putExtra("type_number", "special_list");
                SpeciallistActivity.this.startActivityForResult(selectIntent, 1001);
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
                String number = inputET.getText() == null ? "" : inputET.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(appContext, getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] whereArgs = new String[]{number};
                // A number is kept in one list only: one already excluded or already special is
                // refused.
                if (RecordDao.hasMatchingRows(getApplicationContext(), "Exclude_contacts", null, "contact_phont=?", whereArgs, null)) {
                    Toast.makeText(appContext, getResources().getString(R.string.special_list_exit_excluded_tip), Toast.LENGTH_SHORT).show();
                    addNumberDialog.dismiss();
                    return;
                }
                if (RecordDao.hasMatchingRows(getApplicationContext(), "Special_contacts", null, "contact_phone=?", whereArgs, null)) {
                    Toast.makeText(appContext, getResources().getString(R.string.special_list_exit_special_tip), Toast.LENGTH_SHORT).show();
                    addNumberDialog.dismiss();
                    return;
                }

                SpecialContact specialContact = new SpecialContact();
                specialContact.contactPhone = number;
                specialContacts.add(specialContact);
                adapter.setContacts(specialContacts);
                adapter.notifyDataSetChanged();
                RecordDao.insertRecord(getApplicationContext(), specialContact);
                AnalyticsLogger.logEvent(appContext, "special_add_one");
                addNumberDialog.dismiss();
            }
        });
        inputET.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyboard(inputET);
            }
        }, 200);
    }

    private void showDeleteDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.delete_excluded_dialog, null);
        final TextView cancelTV = (TextView) dialogView.findViewById(R.id.cancel);
        final TextView okTV = (TextView) dialogView.findViewById(R.id.ok);

        final AlertDialog deleteDialog = new AlertDialog.Builder(this)
                .setView(dialogView).create();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selectedContacts.isEmpty()) {
                    // The rows go before finishActionMode, which clears selectedContacts.
                    specialContacts.removeAll(selectedContacts);
                    adapter.setContacts(specialContacts);
                    adapter.notifyDataSetChanged();
                    for (SpecialContact contact : selectedContacts) {
                        String[] whereArgs = new String[]{String.valueOf(contact.contactPhone)};
                        AppLog.logDebug("SpeciallistActivity-->delete " + RecordDao.deleteRecords(getApplicationContext(),
                                "Special_contacts", "contact_phone=?", whereArgs));
                    }
                    finishActionMode();
                    deleteDialog.dismiss();
                }
            }
        });
    }

    private void setAllChecked(boolean state) {
        for (int i = 0; i < specialContacts.size(); i++) {
            specialListView.setItemChecked(i, state);
        }
    }

    private boolean isAllSelected() {
        return specialListView.getCheckedItemCount() == specialContacts.size();
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
