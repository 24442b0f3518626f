/*
 * Hosts one secure keypad field per TransKeyParam passed in the launching intent, collects each
 * field's cipher result and returns them to the caller. onCreate reads the parameters, sorts them
 * and calls initViews, which inflates a row per field, tags its views with the field index and
 * binds a TransKeyController that reports back through onKeyInput, onDone and onCancel.
 * currentIndex, resultMap and the isRefocusing, isSubmitting and isAutoAdvancing flags are shared
 * state: onDone stores each result under the current index and then uses those flags to decide
 * whether to run the completeness check in finishOrPromptInput. When every field meets its
 * minLength, the results go back with RESULT_OK in sorted field order; otherwise an alert points
 * at the first incomplete field. In the PIN modes chosen by certListType, six digit views mirror
 * the input, and the sixth digit submits automatically.
 */
package com.cyritro.smart.wwms.ui.transkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.common.util.AppInstallChecker;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.common.data.TransKeyParam;
import com.cyritro.smart.wwms.common.data.TransKeyResult;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.ui.BaseActivity;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyController;
import com.quarira.transkey.TransKeyInputListener;
import com.quarira.transkey.TransKeyResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, keypad-result and key-input listener, so every keypad and button routes
 * back into the methods of this class.
 */
public class SecurityCardTransKeyActivity extends BaseActivity implements View.OnClickListener,
        TransKeyResultListener, TransKeyInputListener {
    ScrollView scrollView;
    LinearLayout contentView;
    /**
     * A spacer under the fields whose height hideDummyView sets to zero when the keypad closes.
     */
    View dummyView;

    /**
     * A single container shared by every keypad. Each TransKeyController is initialised with it,
     * so only the field made current by selectKeypad shows its keypad there.
     */
    FrameLayout keypadContainer;

    /**
     * focusViews, inputLengthViews and keypads are parallel lists filled in the same loop, so
     * position i in each belongs to transKeyParams.get(i). An input-length entry may be null when
     * the row has no counter view.
     */
    private List<View> focusViews;
    private List<TextView> inputLengthViews;
    private List<TransKeyController> keypads;
    /**
     * After initViews this refers to the last keypad created, not necessarily
     * keypads.get(currentIndex). The PIN display methods decrypt from it.
     */
    private TransKeyController currentKeypad;
    /**
     * The key from the launching intent. It is put into every keypad intent and is also the key
     * decryptDigits uses.
     */
    private byte[] secureKey;
    private ArrayList<TransKeyParam> transKeyParams;
    /**
     * The scroll position hideDummyView returns to. It is package-visible, and no code in this
     * class writes it.
     */
    int scrollOffset;
    /**
     * Index into transKeyParams and the parallel lists. It starts at 0 and changes only in
     * selectKeypad.
     */
    private int currentIndex;
    /**
     * True only while selectKeypad hands control away from the previous keypad; onDone reads it
     * to skip hideDummyView if a result arrives during that hand-off.
     */
    private boolean isRefocusing;
    /**
     * Set by submitCurrent and cleared by finishOrPromptInput; while set, a result arriving in
     * onDone is always validated, even during an auto-advance.
     */
    private boolean isSubmitting;
    /**
     * Set only when the screen holds exactly one field; onCancel then cancels and finishes the
     * activity instead of clearing the field.
     */
    private boolean isFinishing;
    /**
     * Raised around the moveToIndex calls in onKeyInput and onClick so that a result delivered during
     * the switch is stored without triggering validation or the missing-input alert.
     */
    private boolean isAutoAdvancing;
    /**
     * Set in onCreate when the login JSON carries IS_CERT_LOGIN "Y". When true, initViews skips
     * the plain login layout.
     */
    private boolean isCertLogin;

    /**
     * Created only in the CERT_PIN_SET_CHECK branch of initViews; resetPinDisplay and
     * updatePinDisplay are reached only in that mode.
     */
    TextView[] pinNumberViews;

    private String requestJson;
    /**
     * Hex of the mTK_secureKey extra from the most recent onDone. Each result overwrites it, so
     * the returned value comes from the last field completed.
     */
    private String resultSecureKey;
    /**
     * Holds 0 unless the intent carries extra_cert_list_type. 0 matches no CertListType constant,
     * so initViews falls through to the general layout.
     */
    private int certListType;

    private TextView pinLoginLabel;
    private TextView pinRegistLabel;
    private TextView pinRegistPinView;

    // 기간제 인증서 구분자
    private boolean isLoanCert;

    // 간편 인증 설정 event
    private Handler pinHandler;
    /**
     * The icon task posted by the PIN display methods. Each new key input removes the pending task
     * before scheduling a new one.
     */
    private Runnable pinRunnable;

    /**
     * Maps field index to its latest TransKeyResult. Re-entering a field replaces its entry, and
     * finishOrPromptInput sorts the keys to restore field order.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, TransKeyResult> resultMap = new HashMap<>();

    // 간편한 비밀번호 구성
    @SuppressLint("InflateParams")
    private void initViews() {
        // Builds the screen for the mode in certListType, then creates one keypad row per
        // parameter. The flags are reset here because the callbacks below may fire as soon as a
        // keypad is shown.
        isRefocusing = false;
        loginParams = new JSONObject();
        isFinishing = false;
        isAutoAdvancing = false;

        String labelText = context.getString(R.string.pin_login_label);
        pinLoginLabel = (TextView)findViewById(R.id.pin_login_label);
        pinRegistLabel = (TextView)findViewById(R.id.pin_regist_label);

        SpannableStringBuilder spn = new SpannableStringBuilder();
        spn.append(labelText);

        // Bolds all but the last four characters and leaves those four at 1.0 relative size, which
        // is unchanged. For a 10-character label, bold covers 0 to 6 and the size span covers 6 to
        // 10. The label needs at least four characters, or setSpan throws
        // IndexOutOfBoundsException.
        spn.setSpan(new StyleSpan(Typeface.BOLD), 0, labelText.length() - 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spn.setSpan(new RelativeSizeSpan(1.0f), labelText.length() - 4, labelText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pinLoginLabel.setText(spn);

        // 비밀번호 확인
        if (certListType == CertListType.CERT_LOGIN_CHECK) {
            // Only the login-check mode replaces the registration label with the fully bold
            // confirm text.
            String labelCText = context.getString(R.string.pin_confirm_label);
            SpannableStringBuilder cspn = new SpannableStringBuilder();
            cspn.append(labelCText);
            cspn.setSpan(new StyleSpan(Typeface.BOLD), 0, labelCText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pinRegistLabel.setText(cspn);
        }

        pinRegistPinView = (TextView)findViewById(R.id.pin_regist_pin);
        String labelRegistText = context.getString(R.string.pin_regist_label);
        SpannableStringBuilder rspn = new SpannableStringBuilder();
        rspn.append(labelRegistText);
        // Same split as the login label, but the last eight characters stay out of the bold span,
        // so this string needs at least eight characters.
        rspn.setSpan(new StyleSpan(Typeface.BOLD), 0, labelRegistText.length() - 8,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rspn.setSpan(new RelativeSizeSpan(1.0f), labelRegistText.length() - 8, labelRegistText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pinRegistPinView.setText(rspn);

        int[] textView = {R.id.ll_serial_number_1, R.id.ll_serial_number_2, R.id.ll_serial_number_3, R.id.ll_serial_number_4, R.id.ll_serial_number_5, R.id.ll_serial_number_6, R.id.ll_serial_number_7, R.id.ll_serial_number_8};
        int[]  imgView = {R.id.img_serial_number_1, R.id.img_serial_number_2, R.id.img_serial_number_3, R.id.img_serial_number_4, R.id.img_serial_number_5, R.id.img_serial_number_6, R.id.img_serial_number_7, R.id.img_serial_number_8};
        // Plain login screen for a user who is not logged in and not on certificate login: the
        // keypad rows are hidden and only the select button remains, which is itself hidden for a
        // loan certificate.
        if (certListType == CertListType.LOGIN && !SessionManager.getInstance().isLoggedIn() && !isCertLogin) {

            if(isLoanCert)
                findViewById(R.id.btn_login_select).setVisibility(View.GONE);
            else
                findViewById(R.id.btn_login_select).setVisibility(View.VISIBLE);

            findViewById(R.id.rl_cert_key_general).setVisibility(View.GONE);
            findViewById(R.id.ll_title_view_cert_login).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_login_select_pin).setVisibility(View.GONE);
            findViewById(R.id.ll_transkey_container).setVisibility(View.GONE);
        } else if (certListType == CertListType.CERT_PIN_SET_CHECK) {
            // The six PIN slots that updatePinDisplay fills. The PIN methods index these directly,
            // so the array must hold exactly six views.
            pinNumberViews = new TextView[6];
            pinNumberViews[0] = (TextView) findViewById(R.id.tv_pin_number_1);
            pinNumberViews[1] = (TextView) findViewById(R.id.tv_pin_number_2);
            pinNumberViews[2] = (TextView) findViewById(R.id.tv_pin_number_3);
            pinNumberViews[3] = (TextView) findViewById(R.id.tv_pin_number_4);
            pinNumberViews[4] = (TextView) findViewById(R.id.tv_pin_number_5);
            pinNumberViews[5] = (TextView) findViewById(R.id.tv_pin_number_6);

            findViewById(R.id.rl_activity_transkey).setBackgroundResource(android.R.color.white);
            findViewById(R.id.rl_cert_key_general).setVisibility(View.GONE);
            findViewById(R.id.ll_title_view_cert_login).setVisibility(View.VISIBLE);

            // btn 설정
            findViewById(R.id.tv_pin_number_set).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_ok_cancel_set).setVisibility(View.GONE);

            findViewById(R.id.btn_login_select).setVisibility(View.GONE);
            findViewById(R.id.btn_login_select_pin).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_regist_pin).setVisibility(View.GONE);

            findViewById(R.id.ll_transkey_container).setVisibility(View.GONE);

            findViewById(R.id.iv_login_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_login_setting).setOnClickListener(this);

        } else if (certListType == CertListType.CERT_PIN_SET_SETTING
                    || certListType == CertListType.CERT_LOGIN_CHECK) {

            // The registration and login-check modes use their own six slots, which
            // updateRegPinDisplay and resetRegPinDisplay drive instead of pinNumberViews.
            regPinNumberViews = new TextView[6];
            regPinNumberViews[0] = (TextView) findViewById(R.id.r_pin_number_1);
            regPinNumberViews[1] = (TextView) findViewById(R.id.r_pin_number_2);
            regPinNumberViews[2] = (TextView) findViewById(R.id.r_pin_number_3);
            regPinNumberViews[3] = (TextView) findViewById(R.id.r_pin_number_4);
            regPinNumberViews[4] = (TextView) findViewById(R.id.r_pin_number_5);
            regPinNumberViews[5] = (TextView) findViewById(R.id.r_pin_number_6);

            findViewById(R.id.rl_activity_transkey).setBackgroundResource(android.R.color.white);
            findViewById(R.id.rl_cert_key_general).setVisibility(View.GONE);
            findViewById(R.id.ll_title_view_cert_login).setVisibility(View.VISIBLE);

            // btn 설정
            findViewById(R.id.tv_pin_number_set).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_ok_cancel_set).setVisibility(View.GONE);

            findViewById(R.id.btn_login_select).setVisibility(View.GONE);
            findViewById(R.id.btn_login_select_pin).setVisibility(View.GONE);
            findViewById(R.id.btn_regist_pin).setVisibility(View.VISIBLE);

            findViewById(R.id.ll_transkey_container).setVisibility(View.GONE);

            findViewById(R.id.iv_login_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_login_setting).setOnClickListener(this);
        }
        else {
            // Any other mode, including the default 0, shows the general layout with none of the
            // PIN or login buttons.
            findViewById(R.id.rl_cert_key_general).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_title_view_cert_login).setVisibility(View.GONE);
            findViewById(R.id.btn_login_select).setVisibility(View.GONE);
            findViewById(R.id.btn_login_select_pin).setVisibility(View.GONE);
            findViewById(R.id.btn_regist_pin).setVisibility(View.GONE);
        }

        // These views are looked up after the mode branches because hideDummyView and the keypad
        // setup below use them in every mode.
        scrollView = (ScrollView) findViewById(R.id.sv_scroll_view);
        contentView = (LinearLayout) findViewById(R.id.ll_content_view);
        dummyView = findViewById(R.id.dummy_view);
        keypadContainer = (FrameLayout) findViewById(R.id.keypadContainer);
        RelativeLayout keypadBalloon = (RelativeLayout) findViewById(R.id.keypadBallon);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.iv_cert_back).setOnClickListener(this);

        // Counts rows added and doubles as the insert position, so rows stay in parameter order
        // ahead of any children the container already has.
        int processed = 0;

        findViewById(R.id.ll_secucard_notice).setVisibility(View.GONE);
        keypads = new ArrayList<TransKeyController>();
        focusViews = new ArrayList<View>();
        inputLengthViews = new ArrayList<TextView>();

        ViewGroup transkeyContainer = (ViewGroup) findViewById(R.id.ll_transkey_container);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            // The loop index i becomes the field index. It is written into view tags and later
            // used as the key in resultMap, so the list order fixed in onCreate must not change
            // afterwards.
            for (int i = 0, c = transKeyParams.size(); i < c; ++i) {
                TransKeyParam param = transKeyParams.get(i);
                View editboxContainer = inflater.inflate(R.layout.item_transkey, null);

                transkeyContainer.addView(editboxContainer, processed++);

                View labelView = editboxContainer.findViewById(R.id.tv_label_value);
                labelView.setVisibility(View.GONE);

                // Forced to true for every parameter, so each row shows its counter starting at 0.
                param.showLengthLabel = true;
                // keypadType 1 gets a hint built from minLength. Other types keep the hint they
                // arrived with.
                if (param.keypadType == 1) {
                    param.hint = String.format(getString(R.string.alert_formatted_number_input_hint), param.minLength);
                }

                TextView labelName = (TextView) editboxContainer.findViewById(R.id.tv_label_name);
                labelName.setText(param.label);
                View editboxView = editboxContainer.findViewById(R.id.transkey_editbox);

                TextView inputLengthView = (TextView) editboxContainer.findViewById(R.id.tv_input_length);
                inputLengthViews.add(inputLengthView);
                if (param.showLengthLabel) {
                    if (inputLengthView != null) {
                        inputLengthView.setVisibility(View.VISIBLE);
                        setInputLength(inputLengthView, 0);
                    }
                } else {
                    if (inputLengthView != null) {
                        inputLengthView.setVisibility(View.GONE);
                    }
                }

                View focusableView = editboxView.findViewById(R.id.focusable_view);
                focusViews.add(focusableView);
                EditText editText = (EditText) editboxView.findViewById(R.id.editText);
                LinearLayout keyLayout = (LinearLayout) editboxView.findViewById(R.id.keylayout);
                HorizontalScrollView keyScroll = (HorizontalScrollView) editboxView.findViewById(R.id.keyscroll);

                ImageButton clearAllButton = (ImageButton) editboxView.findViewById(R.id.clearall);

                // The tag carries the field index to onClick, which casts it back to an int to
                // pick the keypad to show.
                editText.setTag(i);
                keyLayout.setTag(i);
                keyScroll.setTag(i);

                editText.setOnClickListener(this);
                keyLayout.setOnClickListener(this);
                keyScroll.setOnClickListener(this);

                // Each field gets its own controller with this activity as both listeners. Because
                // the loop reassigns currentKeypad, it ends on the last field.
                currentKeypad = new TransKeyController(context);
                currentKeypad.setResultListener(this);
                currentKeypad.setInputListener(this);
                keypads.add(currentKeypad);

                // The intent only carries the keypad options into init. This method does not start
                // it as an activity.
                Intent intent = buildKeypadIntent(param);
                currentKeypad.init(intent, keypadContainer, editText, keyScroll, keyLayout, clearAllButton, keypadBalloon);
            }

            // With exactly one field, the keypad opens at once without focus, and isFinishing
            // makes a cancel close the whole screen.
            if (processed == 1) {
                isFinishing = true;
                moveToIndex(0, false);
            }
        } catch (Exception e) {
            // Any failure during setup is only printed, and the rows built so far stay on screen.
            e.printStackTrace();
        }
    }


    /**
     * Mirrors the keypad length in six slots. With code 1 and len 0 to 5, slot len is emptied and
     * gets its plain icon. With code 0 and len 1 to 6, the newest digit appears in slot len-1, and
     * the previous slot is blanked and marked selected.
     */
    private void updatePinDisplay(int len, int isEntered) {

        // Cancels any icon task still pending from the previous key, so it cannot act on a slot
        // this call is about to change.
        if (pinHandler != null) {
            pinHandler.removeCallbacks(pinRunnable);
        }

        if (isEntered == 1 && len >= 0 && len <= 5) {

            pinNumberViews[len].setText("");

            if (len == 0) {
                pinNumberViews[0].setBackgroundResource(R.drawable.pin_ico01_enb);
            } else if (len == 1) {
                pinNumberViews[1].setBackgroundResource(R.drawable.pin_ico02_enb);
            } else if (len == 2) {
                pinNumberViews[2].setBackgroundResource(R.drawable.pin_ico03_enb);
            } else if (len == 3) {
                pinNumberViews[3].setBackgroundResource(R.drawable.pin_ico04_enb);
            } else if (len == 4) {
                pinNumberViews[4].setBackgroundResource(R.drawable.pin_ico05_enb);
            } else if (len == 5) {
                pinNumberViews[5].setBackgroundResource(R.drawable.pin_ico06_enb);
            }
        } else {
            if (isEntered == 0 && len >= 1 && len <= 6) {
                // Decrypts len bytes of the current cipher data and keeps only the last character.
                // For len 3 with a three-character result, the third character goes into slot 2.
                String temp = decryptDigits(secureKey, currentKeypad.getCipherData(), len);
                String cntStr = "";
                if (len != 1)
                    cntStr = temp.substring(temp.length() - 1);
                else
                    cntStr = temp;
                pinNumberViews[len - 1].setText(cntStr);

                // For len 3, slot 1 is blanked and set to pin_ico02_sel, so only the newest digit
                // stays visible.
                if (len > 1) {
                    pinNumberViews[len - 2].setText("");

                    if ((len - 2) == 0) {
                        pinNumberViews[0].setBackgroundResource(R.drawable.pin_ico01_sel);
                    } else if ((len - 2) == 1) {
                        pinNumberViews[1].setBackgroundResource(R.drawable.pin_ico02_sel);
                    } else if ((len - 2) == 2) {
                        pinNumberViews[2].setBackgroundResource(R.drawable.pin_ico03_sel);
                    } else if ((len - 2) == 3) {
                        pinNumberViews[3].setBackgroundResource(R.drawable.pin_ico04_sel);
                    } else if ((len - 2) == 4) {
                        pinNumberViews[4].setBackgroundResource(R.drawable.pin_ico05_sel);
                    } else if ((len - 2) == 5) {
                        pinNumberViews[5].setBackgroundResource(R.drawable.pin_ico06_sel);
                    }
                }

                if (pinHandler == null) {
                    pinHandler = new Handler();
                }
                // A new task per key carries the current len. It runs immediately, except after
                // the sixth digit, when it waits 900 ms.
                pinRunnable = new SecurityCardPinIconTask(this, len);

                if ((len - 1) == 5) {
                    pinNumberViews[5].setBackgroundResource(R.drawable.pin_ico06_sel);
                    pinHandler.postDelayed(pinRunnable, 900);
                } else {
                    pinHandler.postDelayed(pinRunnable, 0);
                }

                // The sixth digit completes the PIN and submits without a confirm tap, so onDone
                // runs the completeness check.
                if (len == 6) {
                    submitCurrent();
                }
            }
        }
    }

    /**
     * Always switches the keypad type and resets the counter. Used for user taps, auto-advance and
     * the single-field start.
     */
    void moveToIndex(int index, boolean focusKeypad) {
        selectKeypad(index, focusKeypad, true);
    }

    /**
     * Makes index the current field. When it differs from the previous one and
     * previousKeypad.isShowing() is true, previousKeypad.finishInput(focusKeypad) runs first with
     * isRefocusing raised. changeKeypad false keeps the keypad type and the counter, as used after
     * a configuration change.
     */
    private void selectKeypad(int index, boolean focusKeypad, boolean changeKeypad) {
        // index must be a valid position in keypads and transKeyParams, since both are read with
        // it directly.
        int previous = currentIndex;
        final TransKeyController previousKeypad = keypads.get(currentIndex);
        // currentIndex still names the old field here, so if finishInput delivers onDone right
        // away, that result is filed under the old field rather than the new one.
        if (index != previous) {
            if (previousKeypad.isShowing()) {
                isRefocusing = true;
                previousKeypad.finishInput(focusKeypad);
            }
        }

        // Cleared unconditionally, so the flag never stays raised after a switch, even when no
        // hand-off happened.
        isRefocusing = false;

        currentIndex = index;
        TransKeyParam param = transKeyParams.get(currentIndex);

        if (changeKeypad) {
            keypads.get(currentIndex).showKeypad(getKeypadType(param));
        }

        View focasableView = focusViews.get(currentIndex);
        focasableView.requestFocus();

        TextView inputLengthView = inputLengthViews.get(currentIndex);
        // The counter resets only on a real keypad change. After a rotation, changeKeypad is false
        // and the typed length stays visible.
        if (param.showLengthLabel && inputLengthView != null && changeKeypad) {
            setInputLength(inputLengthView, 0);
        }

        // The scroll task is posted with a 100 ms delay so it runs after the focus and keypad
        // changes above have been applied.
        new Handler().postDelayed(new SecurityCardScrollTask(this, param, inputLengthView, focasableView), 100);

        // Switching fields clears the PIN slots for the active mode, matching the fresh keypad.
        if (certListType == CertListType.CERT_PIN_SET_CHECK) {
            resetPinDisplay();
        }

        if (certListType == CertListType.CERT_PIN_SET_SETTING ||
                certListType == CertListType.CERT_LOGIN_CHECK ) {
            resetRegPinDisplay();
        }
    }

    /**
     * Fills the format string from transkey_format_input_length with the count, for example 0
     * after a reset or the keypad length after a key.
     */
    private void setInputLength(TextView inputView, int currentLength) {
        inputView.setText(String.format(getString(R.string.transkey_format_input_length), String.valueOf(currentLength)));
    }

    /**
     * Maps parameter type 1 to keypad type 4 and every other value to 5, the value passed as
     * mTK_keypadType and to showKeypad.
     */
    private int getKeypadType(TransKeyParam param) {
        return param.keypadType == 1 ? 4 : 5;
    }

    /**
     * Collects the keypad options under the library's mTK_ extra keys. The same secureKey goes
     * into every field, and the cipher type is fixed at 1.
     */
    private Intent buildKeypadIntent(TransKeyParam param) {
        Intent intent = new Intent(context, TransKeyActivity.class);
        intent.putExtra("mTK_keypadType", getKeypadType(param));
        intent.putExtra("mTK_inputType", 2);
        intent.putExtra("mTK_maxLength", param.maxLength);
        intent.putExtra("mTK_setHint", param.hint);
        intent.putExtra("mTK_setHintTextSize", 18);
        intent.putExtra("mTK_cryptType", 1);
        intent.putExtra("mTK_secureKey", secureKey);

        // Tablets get an edit-character reduce rate of 25; phones get 0.
        if (AppInstallChecker.isTablet(context)) {
            intent.putExtra("mTK_SetEditCharReduceRate", 25);
        } else {
            intent.putExtra("mTK_SetEditCharReduceRate", 0);
        }

        intent.putExtra("mTK_UseTalkBack", true);
        intent.putExtra("mTK_Prevent_Capture", true);

        // The cursor is hidden only for two-character codes starting with S or K, such as "S3" or
        // "K2". "S" alone or "C2" keeps it. secuType must not be null.
        if (param.secuType.length() == 2 && (param.secuType.startsWith("S") || param.secuType.startsWith("K"))) {
            intent.putExtra("mTK_showCursor", false);
        } else {
            intent.putExtra("mTK_showCursor", true);
        }

        intent.putExtra("mTK_UseShiftOption", false);
        // The margin is chosen in order: tablet 6, otherwise 2 when the screen width exceeds 480,
        // otherwise 4.
        if (AppInstallChecker.isTablet(context)) {
            intent.putExtra("mTK_SetKeypadMargin", 6);
        } else if (AppInstallChecker.getScreenWidth(context) > 480) {
            intent.putExtra("mTK_SetKeypadMargin", 2);
        } else {
            intent.putExtra("mTK_SetKeypadMargin", 4);
        }
        return intent;
    }

    /**
     * False for any index other than the current field, so tapping another field always moves to
     * it; for the current field the answer comes from keypad.isShowing().
     */
    private boolean isKeypadFilled(int keypadIndex) {
        // Checks the index against currentIndex first, so another field's keypad state is never
        // read.
        if (keypadIndex != currentIndex || keypadIndex >= keypads.size()) {
            return false;
        }
        return keypads.get(keypadIndex).isShowing();
    }

    /**
     * Collapses the spacer under the fields, then scrolls back to scrollOffset.
     */
    private void hideDummyView() {
        ViewGroup.LayoutParams params = dummyView.getLayoutParams();
        params.height = 0;
        dummyView.setLayoutParams(params);

        scrollView.smoothScrollTo(0, scrollOffset);
    }

    /**
     * Called by the current keypad after each key. It updates the counter or auto-advances, then
     * updates the PIN slots for the active mode.
     */
    @Override
    public void onKeyInput(int code) {
        int length = keypads.get(currentIndex).getInputLength();

        TextView inputLengthView = inputLengthViews.get(currentIndex);
        TransKeyParam param = transKeyParams.get(currentIndex);
        // S and K fields show no running counter. On reaching maxLength they jump to the next
        // field, except "S3" and "K2", which stay put.
        if (param.secuType.startsWith("S") || param.secuType.startsWith("K")) {
            if (length == param.maxLength) {
                if (!param.secuType.equals("S3") && !param.secuType.equals("K2")) {
                    // The flag is raised only for the duration of the move, so the previous
                    // field's onDone stores its result without showing the missing-input alert.
                    isAutoAdvancing = true;
                    moveToIndex(currentIndex + 1, true);
                    isAutoAdvancing = false;
                }
            }
        } else {
            // Other fields show a running count, for example 3 after the third key.
            if (param.showLengthLabel) {
                if (inputLengthView != null) {
                    setInputLength(inputLengthView, length);
                }
            }
        }

        // The key code is passed as the entered flag: the PIN methods act only on 0 or 1 together
        // with a length in range.
        if (certListType == CertListType.CERT_PIN_SET_CHECK ) {
            updatePinDisplay(length, code);
        }

        if (certListType == CertListType.CERT_PIN_SET_SETTING ||
                certListType == CertListType.CERT_LOGIN_CHECK ) {
            updateRegPinDisplay(length, code);
        }
    }

    /**
     * With a single field, cancel ends the screen with RESULT_CANCELED. Otherwise only the current
     * field is cleared and its counter reset to 0, and the screen stays open.
     */
    @Override
    public void onCancel(Intent intent) {
        if (isFinishing) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            if (currentIndex >= 0 && currentIndex < keypads.size()) {
                keypads.get(currentIndex).clear();

                TextView inputLengthView = inputLengthViews.get(currentIndex);
                if (inputLengthView != null) {
                    setInputLength(inputLengthView, 0);
                }
            }

            hideDummyView();
        }
    }

    /**
     * Each completed keypad ends up here. It snapshots the extras into a TransKeyResult, files it
     * under currentIndex and then decides whether to validate.
     */
    @Override
    public void onDone(Intent intent) {
        LogUtil.debug(TAG, "done, idx=" + currentIndex);

        TransKeyResult result = new TransKeyResult();
        result.seqNo = transKeyParams.get(currentIndex).seqNo;
        result.cipherData = intent.getStringExtra("mTK_cipherData");
        resultSecureKey = CommonUtil.toHex(intent.getByteArrayExtra("mTK_secureKey"));
        // A missing length extra counts as 0 and a missing error extra as 1, so an empty intent
        // produces a result that the completeness check treats as empty.
        result.dataLength = intent.getIntExtra("mTK_dataLength", 0);
        result.dummyData = intent.getStringExtra("mTK_dummyData");
        result.error = intent.getIntExtra("mTK_error", 1);
        result.errorMessage = intent.getStringExtra("mTK_errorMessage");
        // Keyed by field index; a second completion of the same field replaces the first.
        resultMap.put(currentIndex, result);

        // During a hand-off from selectKeypad, the spacer is left as it is, because the next
        // keypad is about to open.
        if (!isRefocusing) {
            hideDummyView();
        }

        // isSubmitting takes priority, so a confirm tap or a full PIN validates even while
        // isAutoAdvancing is raised. A result that arrives during auto-advance without a submit is
        // only stored.
        if (isSubmitting) {
            finishOrPromptInput();
        } else {
            if (isAutoAdvancing) {
            } else {
                finishOrPromptInput();
            }
        }

    }

    /**
     * Raises isSubmitting first so onDone validates even if it arrives during an auto-advance.
     */
    private void submitCurrent() {
        isSubmitting = true;
        keypads.get(currentIndex).finishInput(true);
    }

    /**
     * Returns the index of the first field whose result is missing or shorter than minLength, or
     * -1 when all pass. The current field is checked first, so with fields 0 and 2 both empty and
     * currentIndex 2, it returns 2.
     */
    private int findFirstIncomplete() {
        if (currentIndex < transKeyParams.size() && currentIndex >= 0) {
            TransKeyParam param = transKeyParams.get(currentIndex);
            TransKeyResult result = resultMap.get(currentIndex);
            if (null == result || result.dataLength < param.minLength) {
                return currentIndex;
            }
        }

        // With the current field complete, fields are scanned from 0 upwards. A field with
        // minLength 0 passes once any result is stored, but a missing result always fails.
        for (int i = 0; i < transKeyParams.size(); ++i) {
            TransKeyParam param = transKeyParams.get(i);
            TransKeyResult result = resultMap.get(i);
            if (null == result || result.dataLength < param.minLength) {
                return i;
            }
        }

        return -1;
    }

    private void finishOrPromptInput() {
        // Cleared before any early return or alert, so a later onDone outside a submit respects
        // isAutoAdvancing again.
        isSubmitting = false;

        int firstIncompleteIndex = findFirstIncomplete();
        if (firstIncompleteIndex == -1) {
            ArrayList<TransKeyResult> results = new ArrayList<TransKeyResult>();
            // Integer keys sort numerically, so results are returned in field order, for example
            // 0, 1, 2.
            Object[] keys = resultMap.keySet().toArray();
            Arrays.sort(keys);

            String signature = "";
            for (Object key : keys) {
                TransKeyParam param = transKeyParams.get((Integer) key);
                // The signature is the cipher data of the last "C" or "C2" field in order. It
                // stays an empty string when there is none.
                if (param.secuType.equals("C") || param.secuType.equals("C2") ) {
                    signature = resultMap.get(key).cipherData;
                }

                results.add(resultMap.get(key));
            }

            // The launching intent is reused as the result, so its original extras travel back
            // alongside the four result extras.
            Intent data = getIntent();
            data.putExtra("extra_transkey_request_json", requestJson);
            data.putExtra("extra_transkey_secure_key", resultSecureKey);
            data.putExtra("extra_transkey_result_sign", signature);
            data.putParcelableArrayListExtra("extra_transkey_result_array", results);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            TransKeyParam param = transKeyParams.get(firstIncompleteIndex);
            TransKeyResult result = resultMap.get(firstIncompleteIndex);

            String msg;
            // A field with no result or zero length gets the none-input message with its label. A
            // partly filled field gets the minimum-length message with label and minLength.
            if (result == null || result.dataLength == 0) {
                msg = String.format(getString(R.string.alert_formatted_none_input_msg), param.label);
            } else {
                msg = String.format(getString(R.string.alert_formatted_min_input_msg), param.label, param.minLength);
            }

            // The callback receives the incomplete index so that, after the alert, input can
            // resume on that field.
            AlertDialogHelper.showAlert(context, msg, new SecurityCardAdvanceCallback(this, firstIncompleteIndex));
        }
    }

    /**
     * Blanks all six slots and restores each plain icon. It needs pinNumberViews to exist, which
     * holds only in CERT_PIN_SET_CHECK mode.
     */
    private void resetPinDisplay() {

        int pinLen = pinNumberViews.length;
        for (int i = 0; i < pinLen; i++) {
            pinNumberViews[i].setText("");
        }

        pinNumberViews[0].setBackgroundResource(R.drawable.pin_ico01_enb);
        pinNumberViews[1].setBackgroundResource(R.drawable.pin_ico02_enb);
        pinNumberViews[2].setBackgroundResource(R.drawable.pin_ico03_enb);
        pinNumberViews[3].setBackgroundResource(R.drawable.pin_ico04_enb);
        pinNumberViews[4].setBackgroundResource(R.drawable.pin_ico05_enb);
        pinNumberViews[5].setBackgroundResource(R.drawable.pin_ico06_enb);
    }

    /**
     * Same reset for the registration slots, which exist only in the setting and login-check
     * modes.
     */
    private void resetRegPinDisplay() {

        int pinLen = regPinNumberViews.length;
        for (int i = 0; i < pinLen; i++) {
            regPinNumberViews[i].setText("");
        }

        regPinNumberViews[0].setBackgroundResource(R.drawable.pin_ico01_enb);
        regPinNumberViews[1].setBackgroundResource(R.drawable.pin_ico02_enb);
        regPinNumberViews[2].setBackgroundResource(R.drawable.pin_ico03_enb);
        regPinNumberViews[3].setBackgroundResource(R.drawable.pin_ico04_enb);
        regPinNumberViews[4].setBackgroundResource(R.drawable.pin_ico05_enb);
        regPinNumberViews[5].setBackgroundResource(R.drawable.pin_ico06_enb);
    }

    /**
     * Decrypts encryptedText with a TransKeyCipher built for "SEED" and the given key into a
     * len-byte buffer. The result is the decoded text, or an empty string when decrypt returns
     * false or throws.
     */
    public String decryptDigits(byte[] bygSecretKey, String encryptedText, int len) {
        StringBuffer stringbuffer = null;

        try {
            TransKeyCipher tkcrypto = new TransKeyCipher("SEED");
            tkcrypto.setKey(bygSecretKey);
            byte[] decryptorigin = new byte[len];

            if (tkcrypto.decrypt(encryptedText, decryptorigin)) {
                // The bytes are turned into text with the platform default charset. Non-ASCII
                // bytes may not map one to one.
                stringbuffer = new StringBuffer(new String(decryptorigin));
                // 복호화된 원문 버퍼를 덮어써서 지운다
                int i = 0;
                // The decrypted buffer is overwritten with 0x01 once the text has been copied out,
                // so the plaintext bytes do not stay in this array.
                for (i = 0; i < decryptorigin.length; i++) {
                    decryptorigin[i] = (byte) (0x01);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return (stringbuffer != null) ? stringbuffer.toString() : "";
    }

    /**
     * Back always ends the screen as cancelled, whatever the field state.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Dispatches by view id. The keypad rows share three ids, and the row's tag tells which field
     * was tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                submitCurrent();
                break;
            case R.id.iv_cert_back:
            case R.id.btn_cancel:
            case R.id.btn_close:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            // Ends with RESULT_FIRST_USER so the caller can tell this exit apart from a cancel.
            case R.id.iv_btn_list:
                setResult(Activity.RESULT_FIRST_USER);
                finish();
                break;
            // Finishes without setResult, so the caller receives the default RESULT_CANCELED.
            case R.id.iv_login_setting:
                openUrlWithJsonQuery("/mbrJoinNiceMain.do?p1=PS&p2=M&p3=P");
                finish();
                break;
            case R.id.keylayout:
            case R.id.keyscroll:
            case R.id.editText:
                // A tap on the field that is already showing its keypad does nothing. Any other
                // field becomes current, and isAutoAdvancing keeps the old field's result from
                // triggering the alert.
                int idx = (int) view.getTag();
                if (!isKeypadFilled(idx)) {
                    isAutoAdvancing = true;
                    moveToIndex(idx, true);
                    isAutoAdvancing = false;
                }
                break;
        }
    }

    /**
     * keypads is null until initViews runs. After a rotation, each keypad is laid out again, and a
     * visible keypad is reselected without changing its type or focus, so the typed input and
     * counter survive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (keypads != null) {
            hideDummyView();

            for (int i = 0; i < keypads.size(); i++) {
                keypads.get(i).relayout();
            }

            if (currentIndex >= 0 && currentIndex < keypads.size()) {
                if (keypads.get(currentIndex).isShowing()) {
                    selectKeypad(currentIndex, false, false);
                }
            }
        }
    }

    /**
     * Reads the mode and the field parameters from the intent, sorts the fields and builds the
     * screen. The order matters: initViews derives every field index from the sorted list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transkeym);

        ImageView closeBtn = (ImageView) findViewById(R.id.iv_menu_home_title);
        closeBtn.setOnClickListener(new SecurityCardClickListener(this));

        Intent intent = getIntent();

        // 인증서 로그인 여부
        isCertLogin = false;
        
        // The login JSON is optional. A parse failure is only printed and leaves both flags false.
        if (intent.hasExtra("extra_login_json_param")) {
            String tmpStr = intent.getStringExtra("extra_login_json_param");
            if (tmpStr != null) {
                try {
                    JSONObject objJSON = new JSONObject(tmpStr);

                    if("Y".equals(objJSON.optString("IS_CERT_LOGIN"))) {
                        isCertLogin = true;
                    }

                    // 기간제 인증서 구분
                    if("Y".equals(objJSON.optString("IS_LOAN_CERT"))){
                        isLoanCert = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // transKeyParams must be present: it is sorted and iterated without a null check.
        requestJson = intent.getStringExtra("extra_transkey_request_json");
        secureKey = intent.getByteArrayExtra("extra_transkey_secure_key");
        transKeyParams = intent.getParcelableArrayListExtra("extra_transkey_param_array");

        // 인증서 PIN 설정 확인
        certListType = 0;
        if(intent.hasExtra("extra_cert_list_type")) {
            certListType =  intent.getIntExtra("extra_cert_list_type", 0);
        }

        isSubmitting = false;
        // Sorting relies on TransKeyParam's own ordering and fixes the index each field keeps in
        // tags, lists and resultMap.
        Collections.sort(transKeyParams);
        initViews();
    }

    /**
     * Mode codes read from extra_cert_list_type. Only these four values change the layout, and the
     * three PIN values also drive the digit slots.
     */
    public interface CertListType {
        int LOGIN = 0x02;
        int CERT_PIN_SET_CHECK = 0x20;
        int CERT_PIN_SET_SETTING = 0x30;
        int CERT_LOGIN_CHECK = 0x40;
    }

    JSONObject loginParams;

    /**
     * The six registration PIN slots, created only in the setting and login-check branches of
     * initViews.
     */
    TextView[] regPinNumberViews;

    /**
     * Same slot logic as updatePinDisplay, applied to regPinNumberViews, and also reading cipher
     * data from currentKeypad.
     */
    private void updateRegPinDisplay(int len, int isEntered) {

        if (pinHandler != null) {
            pinHandler.removeCallbacks(pinRunnable);
        }

        if (isEntered == 1 && len >= 0 && len <= 5) {

            regPinNumberViews[len].setText("");

            if (len == 0) {
                regPinNumberViews[0].setBackgroundResource(R.drawable.pin_ico01_enb);
            } else if (len == 1) {
                regPinNumberViews[1].setBackgroundResource(R.drawable.pin_ico02_enb);
            } else if (len == 2) {
                regPinNumberViews[2].setBackgroundResource(R.drawable.pin_ico03_enb);
            } else if (len == 3) {
                regPinNumberViews[3].setBackgroundResource(R.drawable.pin_ico04_enb);
            } else if (len == 4) {
                regPinNumberViews[4].setBackgroundResource(R.drawable.pin_ico05_enb);
            } else if (len == 5) {
                regPinNumberViews[5].setBackgroundResource(R.drawable.pin_ico06_enb);
            }
        } else {
            if (isEntered == 0 && len >= 1 && len <= 6) {
                String temp = decryptDigits(secureKey, currentKeypad.getCipherData(), len);
                String cntStr = "";
                if (len != 1)
                    cntStr = temp.substring(temp.length() - 1);
                else
                    cntStr = temp;
                regPinNumberViews[len - 1].setText(cntStr);

                if (len > 1) {
                    regPinNumberViews[len - 2].setText("");

                    if ((len - 2) == 0) {
                        regPinNumberViews[0].setBackgroundResource(R.drawable.pin_ico01_sel);
                    } else if ((len - 2) == 1) {
                        regPinNumberViews[1].setBackgroundResource(R.drawable.pin_ico02_sel);
                    } else if ((len - 2) == 2) {
                        regPinNumberViews[2].setBackgroundResource(R.drawable.pin_ico03_sel);
                    } else if ((len - 2) == 3) {
                        regPinNumberViews[3].setBackgroundResource(R.drawable.pin_ico04_sel);
                    } else if ((len - 2) == 4) {
                        regPinNumberViews[4].setBackgroundResource(R.drawable.pin_ico05_sel);
                    } else if ((len - 2) == 5) {
                        regPinNumberViews[5].setBackgroundResource(R.drawable.pin_ico06_sel);
                    }
                }

                if (pinHandler == null) {
                    pinHandler = new Handler();
                }

                // Posts PinIconTask rather than the task used by updatePinDisplay. Timing is the
                // same: immediate, or 900 ms after the sixth digit.
                pinRunnable = new PinIconTask(this, len);

                if ((len - 1) == 5) {
                    regPinNumberViews[5].setBackgroundResource(R.drawable.pin_ico06_sel);
                    pinHandler.postDelayed(pinRunnable, 900);
                } else {
                    pinHandler.postDelayed(pinRunnable, 0);
                }

                // The sixth digit submits immediately, so the registration and login-check PIN
                // needs no confirm tap.
                if (len == 6) {
                    submitCurrent();
                }
            }
        }
    }
}
