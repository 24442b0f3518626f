/*
 * Handles the category-menu-open broadcast by running script in the CategoryMenuWebFragment:
 * showBasePage with the page id when one is sent, otherwise executeScript(null); other actions are
 * ignored.
 */
package com.cyritro.smart.wwms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

class CategoryMenuOpenReceiver extends BroadcastReceiver {

    final CategoryMenuWebFragment fragment;

    CategoryMenuOpenReceiver(CategoryMenuWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("action_category_menu_open".equals(intent.getAction())) {
            String pageId = intent.getStringExtra("extra_page_id");
            if (pageId != null) {
                // quote makes the page id a JavaScript string literal, so main becomes
                // showBasePage("main").
                fragment.executeScript("showBasePage(" + JSONObject.quote(pageId) + ")");
            }
            else {
                fragment.executeScript(null);
            }
        }
    }
}
