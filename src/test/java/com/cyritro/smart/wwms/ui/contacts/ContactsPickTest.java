/*
 * Drives the contact picker with the contacts DeviceContacts.install puts on the device. The list
 * shows each contact that has a mobile number once, and a click on a row toggles its check box.
 * The next button either warns that nothing is picked or returns the picked contacts as a
 * parcelable list. Typed initial consonants narrow the list.
 */
package com.cyritro.smart.wwms.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.DeviceContacts;

@RunWith(RobolectricTestRunner.class)
public class ContactsPickTest {


	private ContactsPick start() {
		// Installed before the activity is built so the contacts exist when it loads its list; the
		// empty-list test builds without this call.
		DeviceContacts.install();
		return Robolectric.buildActivity(ContactsPick.class).setup().get();
	}

	@Test
	public void listsMobileNumbersOnceAndReturnsThePickedOnes() {
		ContactsPick pick = start();
		ListView list = (ListView) pick.findViewById(R.id.lv_contact_list);
		ArrayList<ContactsData> shown = ((ContactsAdapter) list.getAdapter()).visibleContacts;
		// Names come back in list order, in ArrayList.toString form.
		assertEquals("[김철수, 박민수, 최영희]", names(shown));

		pick.findViewById(R.id.iv_next).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pick.getString(R.string.contacts_empty), shadowOf(alert).getMessage().toString());
		// Dismissing the warning leaves the picker open for another try.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pick.isFinishing());

		View row = list.getChildAt(1);
		CheckBox check = (CheckBox) row.findViewById(R.id.iv_check);
		// Each click on the same row flips its check box, so three clicks end checked.
		list.performItemClick(row, 1, 1);
		assertTrue(check.isChecked());
		list.performItemClick(row, 1, 1);
		assertFalse(check.isChecked());
		list.performItemClick(row, 1, 1);
		assertTrue(check.isChecked());
		// Only checked rows go into the result.
		pick.findViewById(R.id.iv_next).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		ArrayList<ContactsData> picked = shadowOf(pick).getResultIntent().getParcelableArrayListExtra("extra_result_contacts");
		assertEquals(1, picked.size());
		assertEquals("박민수", picked.get(0).getName());
		assertEquals("01198765432", picked.get(0).getPhone());
	}

	private static String names(ArrayList<ContactsData> contacts) {
		ArrayList<String> names = new ArrayList<String>();
		for (ContactsData data : contacts) {
			names.add(data.getName());
		}
		return names.toString();
	}

	@Test
	public void searchFiltersByInitialConsonants() throws Exception {
		ContactsPick pick = start();
		ListView list = (ListView) pick.findViewById(R.id.lv_contact_list);
		((EditText) pick.findViewById(R.id.et_search)).setText("ㅂㅁ");
		// The filter settles asynchronously. Up to 100 rounds of 20 ms, about 2 s, each idle the
		// main looper so posted results reach the adapter, stopping once one row is left.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("박민수", ((ContactsData) ((ContactsAdapter) list.getAdapter()).visibleContacts.get(0)).getName());
	}

	@Test
	public void withoutMobileNumbersShowsTheEmptyText() {
		// No DeviceContacts.install here, so no mobile numbers are found.
		ContactsPick pick = Robolectric.buildActivity(ContactsPick.class).setup().get();
		assertEquals(View.GONE, pick.findViewById(R.id.lv_contact_list).getVisibility());
		TextView empty = (TextView) pick.findViewById(R.id.tv_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("주소록에 등록된 핸드폰 번호가 없습니다.", empty.getText().toString());
		pick.findViewById(R.id.iv_back).performClick();
		assertTrue(pick.isFinishing());
	}
}
