/*
 * Handles a dialog button press by opening an external app's URL. The URL is looked up in urlTable
 * under packageKey and sent as an ACTION_VIEW intent. If no installed activity can handle it, a
 * short toast is shown instead. The toast starts with the name stored under the same key in
 * nameTable, followed by a Korean notice about the install URL.
 */
package com.cyritro.smart.wwms.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.Hashtable;

class PaymentAppLauncher implements DialogInterface.OnClickListener {
    private final Hashtable urlTable;
    private final String packageKey;
    private final Hashtable nameTable;
    final GifticonActivity host;

    PaymentAppLauncher(GifticonActivity activity, Hashtable urlTable, String packageKey, Hashtable nameTable) {
        this.host = activity;
        this.urlTable = urlTable;
        this.packageKey = packageKey;
        this.nameTable = nameTable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both tables must hold an entry for packageKey: the URL lookup feeds Uri.parse directly,
        // and the name lookup feeds the failure toast.
        Uri uri = Uri.parse((String) this.urlTable.get(this.packageKey));
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        Log.d("<INIPAYMOBILE>", "Call : " + uri.toString());
        try {
            this.host.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.host, ((String) this.nameTable.get(this.packageKey)) + "설치 url이 올바르지 않습니다", Toast.LENGTH_SHORT).show();
        }
    }
}
