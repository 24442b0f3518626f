/*
 * Shows a push notification as an untitled dialog that cannot be cancelled, inside a host activity
 * that must be a PushPopup, since onCreate casts to it. The title and message come from the host's
 * pushData, and both close buttons finish the host. The show button acts only for push type 64,
 * passing values[4] and values[5] to AppInstallChecker.openAppOrMarket.
 */
package com.cyritro.smart.wwms.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.wwms.R;

import java.util.ArrayList;
import java.util.List;

public class PushPopupFragment extends DialogFragment implements View.OnClickListener {

    PushPopup popup;

    /**
     * Relies on popup having been set in onCreate, which runs before onCreateView.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_push_popup, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_push_title);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_push_msg);
        tvTitle.setText(popup.pushData.title);
        tvMessage.setText(popup.pushData.message);

        List<View> viewList = new ArrayList<View>();
        viewList.add(view.findViewById(R.id.btn_popup_close));
        viewList.add(view.findViewById(R.id.btn_close));
        viewList.add(view.findViewById(R.id.btn_show));
        for (View v : viewList) {
            v.setOnClickListener(this);
        }
        return view;
    }

    @Override public void onClick(View v) {
        // Any exception, such as a values array shorter than six entries, is printed and
        // swallowed, and the dialog stays open.
        try {
            switch (v.getId()) {
                case R.id.btn_popup_close:
                case R.id.btn_close:
                    popup.finish();
                    break;
                case R.id.btn_show:
                    // Other push types do nothing, and the dialog remains.
                    switch (popup.pushData.type) {
                        case 64:
                            AppInstallChecker.openAppOrMarket(popup.context, popup.pushData.values[4], popup.pushData.values[5]);
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException when the host activity is not a PushPopup.
        popup = (PushPopup) getActivity();
        setStyle(STYLE_NO_TITLE, 0);
        // Back presses and outside touches cannot dismiss it, so only the buttons end the popup.
        setCancelable(false);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // transparent window background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return createContentView(inflater, container);
    }
}
