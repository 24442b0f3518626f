/*
 * Dialog for entering a name, prefilled from the "extra_popup_send_data" argument. A confirm
 * button checks the length, strips spaces and hands the result to the registered NameInputListener
 * before closing. A close button closes without calling the listener. The host activity must be a
 * MainActivity.
 */
package com.cyritro.smart.wwms.ui.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.ui.MainActivity;

public class NameInputDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private String initialText;
    private EditText inputField;
    private NameInputListener listener;

    /**
     * Must be called before a confirm button is pressed, because onClick calls the listener
     * without a null check.
     */
    public void setListener(NameInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
            case R.id.btn_towconfirm:
                if (this.inputField != null) {
                    String inputText = this.inputField.getText().toString();
                    // The length check runs on the untrimmed text. So "a " passes and yields "a",
                    // while "k" shows an alert and keeps the dialog open.
                    if (inputText.isEmpty() || inputText.length() < 2) {
                        AlertDialogHelper.showAlert(this.activity, R.string.popup_input_name_confirm);
                        return;
                    } else {
                        // Every space is removed, not just the ends. Example: " Kim Min " becomes
                        // "KimMin".
                        this.listener.onValueEntered(inputText.trim().replace(" ", ""));
                        CommonUtil.hideInputMethod(this.activity);
                        dismiss();
                        return;
                    }
                }
                // Reached only when the input field is null, meaning the view was not created; the
                // alert is shown and the dialog stays open.
                AlertDialogHelper.showAlert(this.activity, R.string.popup_input_name_confirm);
                return;
            case R.id.btn_popup_close:
            case R.id.btn_towclose:
                // After dismissing, the case falls through to default, which does nothing.
                CommonUtil.hideInputMethod(this.activity);
                dismiss();
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
        this.activity = (MainActivity) getActivity();
        this.initialText = getArguments().getString("extra_popup_send_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_name_input, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Passing null still makes the root view clickable, so taps on empty areas stop there.
        view.setOnClickListener(null);
        TextView tv = (TextView) view.findViewById(R.id.tv_input_name_confirm);
        String msg = getResources().getString(R.string.popup_input_name_text);
        // The message resource is parsed as HTML for its styling.
        tv.setText(Html.fromHtml(msg));
        this.inputField = (EditText) view.findViewById(R.id.et_input_name);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_popup_close).setOnClickListener(this);
        view.findViewById(R.id.btn_towconfirm).setOnClickListener(this);
        view.findViewById(R.id.btn_towclose).setOnClickListener(this);
        // The argument text prefills the field, and the field takes focus.
        this.inputField.setText(this.initialText);
        this.inputField.requestFocus();
        return view;
    }
}
