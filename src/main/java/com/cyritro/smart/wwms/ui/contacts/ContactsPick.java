/*
 * Screen for picking phone contacts. onCreate reads mobile numbers from the contacts provider and
 * then builds the list. This order is required because bindViews reads the loaded list. Typing in
 * the search box filters the adapter, a row tap toggles that contact, and the next button returns
 * the selected contacts. They come back as a parcelable list under "extra_result_contacts" with
 * RESULT_OK. onDestroy releases the adapter and empties the list.
 */
package com.cyritro.smart.wwms.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.ui.BaseActivity;

import java.util.ArrayList;

public class ContactsPick extends BaseActivity implements FragmentManager.OnBackStackChangedListener, View.OnClickListener {
    ContactsAdapter adapter = null;
    private ArrayList<ContactsData> contacts = null;
    private EditText searchEdit = null;
    ListView listView = null;

    /**
     * With isFinish true, the alert's button also closes this screen; this file passes only false.
     */
    private void showAlert(int msgId, boolean isFinish) {
        AlertDialogHelper.showAlert(this.activity, msgId, new FinishCallback(this, isFinish));
    }

    private void bindViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        this.listView = (ListView) findViewById(R.id.lv_contact_list);
        this.searchEdit = (EditText) findViewById(R.id.et_search);
        // With no numbers, the list, search bar and next button are hidden and no adapter is
        // created, so adapter stays null.
        if (this.contacts.size() < 1) {
            this.listView.setVisibility(View.GONE);
            findViewById(R.id.ll_search_bar).setVisibility(View.GONE);
            findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
            TextView tvMsg = (TextView) findViewById(R.id.tv_empty);
            tvMsg.setText("주소록에 등록된 핸드폰 번호가 없습니다.");
            tvMsg.setVisibility(View.VISIBLE);
            return;
        }
        this.adapter = new ContactsAdapter(this, this.contacts);
        this.searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        // Multiple choice mode lets setItemChecked and getCheckedItemCount track several rows at
        // once.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.listView.setOnItemClickListener(new ItemClickListener(this));
        this.listView.setAdapter(this.adapter);
    }

    private void hideKeyboard() {
        ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
    }

    /**
     * The ListView's checked count gates the result; ItemClickListener keeps it in step with the
     * adapter. Contacts come from the adapter's full list, so picks hidden by the current search
     * are included. With nothing checked, an alert is shown and the screen stays open.
     */
    private void confirmSelection() {
        int checkedCount = this.listView.getCheckedItemCount();
        LogUtil.info(this.TAG, "checked count:" + checkedCount);
        if (checkedCount < 1) {
            showAlert(R.string.contacts_empty, false);
            return;
        }
        ArrayList<ContactsData> selectedList = this.adapter.getSelectedContacts();
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_result_contacts", selectedList);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Rows arrive sorted by display name in locale order. Each kept contact gets the current list
     * size as its index, and entries with the same name and phone are skipped. Together these keep
     * every index equal to the item's position, which toggleSelection relies on. Any exception is
     * printed, and the list keeps what was read before it.
     */
    private void loadContacts() {
        this.contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_ID}, null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            if (cursor.moveToFirst()) {
                do {
                    String srcPhone = cursor.getString(1);
                    // keep mobile numbers only
                    if (srcPhone.length() > 2) {
                        // Example: "010-1234-5678" is kept and "02-123-4567" is dropped. The
                        // length check above keeps substring(0, 3) in range.
                        if ("010".equals(srcPhone.substring(0, 3)) || "011".equals(srcPhone.substring(0, 3)) || "016".equals(srcPhone.substring(0, 3)) || "017".equals(srcPhone.substring(0, 3)) || "018".equals(srcPhone.substring(0, 3)) || "019".equals(srcPhone.substring(0, 3))) {
                            ContactsData cd = new ContactsData(cursor.getString(2), srcPhone, this.contacts.size());
                            if (!this.contacts.contains(cd)) {
                                this.contacts.add(cd);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * The close button clears the search text, resets the filter to the full list, and hides the
     * keyboard. The adapter is null when no numbers were found.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                return;
            case R.id.iv_next:
                confirmSelection();
                return;
            case R.id.iv_close:
                this.searchEdit.setText("");
                if (this.adapter != null) {
                    this.adapter.getFilter().filter("");
                }
                hideKeyboard();
                LogUtil.info(this.TAG, "close ! ");
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_pick);
        // Must run before bindViews, which reads the size of the loaded list.
        loadContacts();
        bindViews();
    }

    @Override
    public void onDestroy() {
        if (this.adapter != null) {
            // release() also empties contacts, because the adapter holds that same list object.
            this.adapter.release();
        }
        this.adapter = null;
        if (this.contacts != null) {
            this.contacts.clear();
        }
        this.contacts = null;
        super.onDestroy();
    }
}
