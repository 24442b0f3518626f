// Stand-in for the secure-keypad SDK's keypad controller (missing from the tree). init(Intent, ...) binds it
// to the caller's views and reads the mTK_* configuration; showKeypad(int) draws the key layout (4: numeric,
// shuffled; 5: qwerty) into the container and shows it, with the input emptied. Each key adds a character to
// the input, which is kept only as SEED cipher text under mTK_secureKey (TransKeyCipher); the field shows it
// masked. After each key onKeyInput(0) (typed) or onKeyInput(1) (deleted) is called; the cancel key calls
// onCancel(Intent); the done key or finishInput(boolean) hides the keypad and calls onDone(Intent) at once
// with mTK_cipherData, mTK_secureKey, mTK_dataLength, mTK_dummyData, mTK_error (1 = OK) and mTK_errorMessage.
package com.quarira.transkey;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the typed text only as hex cipher text in cipherData with its count in length: each key
 * press decrypts the whole input, edits it and encrypts it again under secureKey. init must run
 * first, because field, container and secureKey all come from it.
 */
public class TransKeyController {
    static final String KEY_DELETE = "삭제";
    static final String KEY_CANCEL = "취소";
    static final String KEY_DONE = "완료";
    private static final String[] QWERTY = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};

    private final Context context;
    private TransKeyResultListener resultListener;
    private TransKeyInputListener keyListener;
    private FrameLayout container;
    private EditText field;
    private int maxLength;
    private byte[] secureKey;
    private int keypadType = 4;
    private boolean showing;
    private String cipherData = "";
    private int length;

    public TransKeyController(Context context) {
        this.context = context;
    }

    public void setResultListener(TransKeyResultListener listener) {
        this.resultListener = listener;
    }

    public void setInputListener(TransKeyInputListener listener) {
        this.keyListener = listener;
    }

    public void init(Intent config, FrameLayout keypadContainer, EditText field, HorizontalScrollView keyScroll,
            LinearLayout keyLayout, ImageButton clearAll, RelativeLayout balloon) {
        this.container = keypadContainer;
        this.field = field;
        this.keypadType = config.getIntExtra("mTK_keypadType", 4);
        this.maxLength = config.getIntExtra("mTK_maxLength", 0);
        this.secureKey = config.getByteArrayExtra("mTK_secureKey");
        field.setHint(config.getStringExtra("mTK_setHint"));
        if (clearAll != null) {
            clearAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear();
                    keyListener.onKeyInput(1);
                }
            });
        }
    }

    /** Shows the keypad, empty, with the given key layout. */
    public void showKeypad(int keypadType) {
        this.keypadType = keypadType;
        clear();
        showing = true;
        draw();
    }

    /** Re-lays out the keys after a configuration change. */
    public void relayout() {
        if (showing) {
            draw();
        }
    }

    /** Input done: hides the keypad and delivers the result. */
    public void finishInput(boolean done) {
        hide();
        resultListener.onDone(result());
    }

    public boolean isShowing() {
        return showing;
    }

    public String getCipherData() {
        return cipherData;
    }

    public void clear() {
        cipherData = "";
        length = 0;
        field.setText("");
    }

    public int getInputLength() {
        return length;
    }

    private void draw() {
        container.removeAllViews();
        LinearLayout pad = new LinearLayout(context);
        pad.setOrientation(LinearLayout.VERTICAL);
        List<String> rows = new ArrayList<String>();
        if (keypadType == 4) {
            List<String> digits = new ArrayList<String>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"));
            Collections.shuffle(digits, new SecureRandom());
            StringBuilder sb = new StringBuilder();
            for (String s : digits) {
                sb.append(s);
            }
            rows.add(sb.substring(0, 5));
            rows.add(sb.substring(5));
        } else {
            rows.addAll(Arrays.asList(QWERTY));
        }
        for (String row : rows) {
            LinearLayout line = new LinearLayout(context);
            for (char ch : row.toCharArray()) {
                line.addView(key(String.valueOf(ch)));
            }
            pad.addView(line);
        }
        LinearLayout last = new LinearLayout(context);
        last.addView(key(KEY_DELETE));
        last.addView(key(KEY_CANCEL));
        last.addView(key(KEY_DONE));
        pad.addView(last);
        container.addView(pad);
        container.setVisibility(View.VISIBLE);
    }

    private Button key(final String label) {
        Button b = new Button(context);
        b.setText(label);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press(label);
            }
        });
        return b;
    }

    private void press(String label) {
        if (KEY_DONE.equals(label)) {
            finishInput(true);
        } else if (KEY_CANCEL.equals(label)) {
            hide();
            resultListener.onCancel(result());
        } else if (KEY_DELETE.equals(label)) {
            if (length > 0) {
                set(plain(length - 1));
                keyListener.onKeyInput(1);
            }
        } else if (maxLength <= 0 || length < maxLength) {
            byte[] old = plain(length);
            byte[] now = Arrays.copyOf(old, old.length + 1);
            now[old.length] = (byte) label.charAt(0);
            set(now);
            keyListener.onKeyInput(0);
        }
    }

    private byte[] plain(int len) {
        byte[] out = new byte[len];
        if (len > 0) {
            cipher().decrypt(cipherData, out);
        }
        return out;
    }

    private void set(byte[] plain) {
        length = plain.length;
        cipherData = length == 0 ? "" : cipher().encrypt(plain);
        Arrays.fill(plain, (byte) 0);
        char[] mask = new char[length];
        Arrays.fill(mask, '*');
        field.setText(new String(mask));
    }

    private TransKeyCipher cipher() {
        TransKeyCipher crypto = new TransKeyCipher("SEED");
        crypto.setKey(secureKey);
        return crypto;
    }

    private void hide() {
        showing = false;
        container.removeAllViews();
    }

    private Intent result() {
        Intent data = new Intent();
        data.putExtra("mTK_cipherData", cipherData);
        data.putExtra("mTK_secureKey", secureKey);
        data.putExtra("mTK_dataLength", length);
        data.putExtra("mTK_dummyData", field.getText().toString());
        data.putExtra("mTK_error", 1);
        return data;
    }
}
