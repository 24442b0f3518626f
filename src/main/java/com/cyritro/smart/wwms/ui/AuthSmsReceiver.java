/*
 * Listens for incoming SMS while its web fragment lives, pulls a verification number out of each
 * message and hands it to the page by calling jsNextSMS. Each PDU is decoded and checked on its
 * own. A six-digit code in square brackets is tried first, then the first run of four digits
 * anywhere. The number is forwarded only when the text also contains the brand or NICE keyword.
 */
package com.cyritro.smart.wwms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.cyritro.smart.wwms.common.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AuthSmsReceiver extends BroadcastReceiver {

    final BaseWebFragment fragment;

    private final String brandKeyword;
    private final String niceKeyword;
    private final String fourDigitPattern;
    private final String sixDigitPattern;
    private final String fourDigitInTextPattern;
    private final String sixDigitInBracketPattern;

    AuthSmsReceiver(BaseWebFragment fragment) {
        this.fragment = fragment;

        brandKeyword = "샘플앱";
        niceKeyword = "NICE";

        fourDigitPattern = "\\d{4}";
        sixDigitPattern = "\\d{6}";
        // The lazy prefix makes group 1 the first four consecutive digits, so "code 123456" yields
        // "1234".
        fourDigitInTextPattern = ".*?(\\d{4}).*";
        // The whole message must match, with DOTALL letting the dots span line breaks; "Auth
        // [482913]\nthanks" yields "482913".
        sixDigitInBracketPattern = ".*\\[(\\d{6})\\].*";
    }

    /**
     * Returns the empty string, never null, when the message does not match in full or when
     * compiling or matching throws.
     */
    private String extractAuthNumber(String message, String pattern) {
        String authNo = "";
        Pattern regex;
        Matcher matcher;
        try {
            regex = Pattern.compile(pattern, Pattern.DOTALL);
            matcher = regex.matcher(message);
            if (matcher.matches()) {
                authNo = matcher.group(1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return authNo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug(fragment.logTag, "******************AuthNumberReceiver******************");
        Bundle bundle = intent.getExtras();
        String msgBody = "";
        if (bundle != null) {
            // Pdu 형태로 넘겨 받음.
            Object[] objArray = (Object[]) bundle.get("pdus");
            SmsMessage[] messages = new SmsMessage[objArray.length];
            for (int i = 0; i < objArray.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) objArray[i]);
                msgBody = messages[i].getDisplayMessageBody();
                LogUtil.debug(fragment.logTag, "SMS message received");
                // The bracketed six-digit form is tried first so that a code like "[123456]" is
                // not cut to "1234" by the looser four-digit pattern.
                String authNo = extractAuthNumber(msgBody, sixDigitInBracketPattern);
                if (null == authNo || "".equals(authNo)){
                    authNo = extractAuthNumber(msgBody, fourDigitInTextPattern);
                }
                LogUtil.debug(fragment.logTag, "SMS message received");
                LogUtil.debug(fragment.logTag, "SMS authNo = " + (authNo == null || "".equals(authNo) ? "" : "****"));

                // The digit checks accept only a four- or six-digit result, and the keyword test
                // keeps codes from unrelated messages out of the page.
                if (authNo != null && !"".equals(authNo) &&
                        (authNo.matches(fourDigitPattern) || authNo.matches(sixDigitPattern)) &&
                        (msgBody.indexOf(brandKeyword)>-1 || msgBody.indexOf(niceKeyword)>-1)) {
                    fragment.callJavascript("jsNextSMS('" + authNo + "')");
                }
            }
        }
    }
}
