/*
 * Non-cancelable dialog asking whether to exit the app or log out. The choice comes from the
 * "extra_popup_type" argument: 0 means exit, any other value means logout. onCreate reads that
 * value and the host activity, which must be a BaseActivity and must have supplied arguments.
 * onCreateView builds the question with its key word highlighted and routes all three buttons to
 * onClick.
 */
package com.cyritro.smart.wwms.ui.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ExitConfirmDialog extends DialogFragment implements View.OnClickListener {
    private BaseActivity activity;
    private int popupType;

    /**
     * Both close buttons only dismiss. Confirm runs finishApp for type 0 or logout otherwise, then
     * dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_towclose:
            case R.id.btn_popup_close:
                dismiss();
                return;
            case R.id.btn_towconfirm:
                if (this.popupType == 0) {
                    this.activity.finishApp();
                } else {
                    this.activity.logout();
                }
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
        this.activity = (BaseActivity) getActivity();
        this.popupType = getArguments().getInt("extra_popup_type", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popup_app_exit, container, false);
        // A transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvQuestion = (TextView) view.findViewById(R.id.tv_question);
        SpannableString ssMsg;
        String exit;
        int start;
        if (this.popupType == 0) {
            exit = getString(R.string.exit);
            ssMsg = new SpannableString(getString(R.string.alert_exit_confirm_msg));
            // The first occurrence of the word is colored. Example: if the word sits at offset 5
            // and is 2 characters long, the span covers 5 to 7. If the message lacks the word, no
            // color is applied.
            start = ssMsg.toString().indexOf(exit);
            if (start != -1) {
                ssMsg.setSpan(new ForegroundColorSpan(Color.parseColor("#ea5500")), start, exit.length() + start, 0);
            }
            tvQuestion.setText(ssMsg);
        } else {
            exit = getString(R.string.logout);
            ssMsg = new SpannableString(getString(R.string.alert_logout_confirm_msg));
            start = ssMsg.toString().indexOf(exit);
            if (start != -1) {
                ssMsg.setSpan(new ForegroundColorSpan(Color.parseColor("#ea5500")), start, exit.length() + start, 0);
            }
            tvQuestion.setText(ssMsg);
        }
        List<View> buttonList = new ArrayList<>();
        buttonList.add(view.findViewById(R.id.btn_popup_close));
        buttonList.add(view.findViewById(R.id.btn_towconfirm));
        buttonList.add(view.findViewById(R.id.btn_towclose));
        // One listener serves all three buttons; onClick tells them apart by view id.
        for (View button : buttonList) {
            button.setOnClickListener(this);
        }
        return view;
    }
}
