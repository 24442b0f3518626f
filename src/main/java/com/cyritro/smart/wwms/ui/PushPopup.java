/*
 * Activity that carries push data from its intent and hosts it in a PushPopupFragment dialog shown
 * on first creation.
 */
package com.cyritro.smart.wwms.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.data.PushData;

public class PushPopup extends BaseActivity {
	PushData pushData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_popup);

		// Read once from extra_push_data and kept in a package-private field for use by other
		// classes.
		pushData = (PushData) getIntent().getParcelableExtra("extra_push_data");

		// On restore the fragment manager brings the shown popup back itself.
		if (savedInstanceState == null) {
			showPushFragment();
		}
	}
	
	
	private void showPushFragment(){
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		PushPopupFragment pf = new PushPopupFragment();
		// DialogFragment.show with a transaction adds the fragment under its class name as tag and
		// commits the transaction itself.
		pf.show(ft, PushPopupFragment.class.getSimpleName());
		
	}
	
}
