/*
 * A top bar view that inflates its own layout into itself, shows the icons for one of nine
 * numbered bar types, and routes icon taps to the hosting activity. Its constructor casts the
 * context to BaseActivity, so it must be created by one. Every tap first hides the soft keyboard,
 * then calls home, certificate login, back, or a method that only some activity classes have.
 * setBarType switches which icons are visible and remembers the type, and setTitle changes only
 * the web title text.
 */
package com.cyritro.smart.wwms.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.ui.BaseActivity;
import com.cyritro.smart.wwms.ui.GifticonActivity;
import com.cyritro.smart.wwms.ui.MainActivity;

/**
 * 어플리케이션 상단의 메뉴바, 가장 상위의 레이아웃으로 등록해서 사용한다.
 */
public class TopNavigationBar extends LinearLayout implements View.OnClickListener {

    /**
     * Same object as context, cast once in the constructor; a context that is not a BaseActivity
     * throws ClassCastException there.
     */
    private BaseActivity activity;
    private LayoutInflater inflater;
    private Context context;

    private View homeIcon;
    private View backIcon;
    private View loginMenu;
    private View logoutMenu;
    private View topMenuIcon;
    private View popupCloseIcon;
    private View homeTitleIcon;

    private TextView webTitleText;
    private LinearLayout rootLayout;

    /**
     * Current bar type, 0 to 8; setBarType compares against it to skip repeated calls.
     */
    private int barType = 0;

    public TopNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.activity = (BaseActivity) this.context;

        this.barType = 0;
        init(context, attrs);
    }

    /**
     * Inflates with attachToRoot false, so lookups run on the detached tree, which is then added
     * as this layout's only child at the end.
     */
    private void init(Context context, AttributeSet attrs) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.top_navigation_bar, this, false);

        loginMenu = rootView.findViewById(R.id.tv_menu_login);
        logoutMenu = rootView.findViewById(R.id.tv_menu_logout);
        backIcon = rootView.findViewById(R.id.iv_back);
        homeIcon = rootView.findViewById(R.id.iv_home);
        popupCloseIcon = rootView.findViewById(R.id.iv_popup_close);
        topMenuIcon = rootView.findViewById(R.id.iv_top_menu);
        homeTitleIcon = rootView.findViewById(R.id.iv_menu_home_title);

        webTitleText = (TextView) rootView.findViewById(R.id.iv_menu_web_title);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.top_root);

        loginMenu.setOnClickListener(this);
        logoutMenu.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        topMenuIcon.setOnClickListener(this);
        popupCloseIcon.setOnClickListener(this);
        homeTitleIcon.setOnClickListener(this);

        // Login and logout start hidden, and nothing in this class ever makes them visible.
        hideAuthMenus();

        // barType is already 0 here, so this call returns at once. The starting visibilities are
        // those the layout declares, apart from hidden login and logout.
        setBarType(this.barType);
        setTitle(R.string.top_menu_ib_title);

        addView(rootView);
    }

    public void hideAuthMenus() {
        loginMenu.setVisibility(GONE);
        logoutMenu.setVisibility(GONE);
    }

    /**
     * Does nothing when context is null. Home title and home both go home, and back and popup
     * close both act as the system back. Logout and the top menu act only for the listed activity
     * classes; otherwise they just hide the keyboard.
     */
    @Override
    public void onClick(View v) {
        if(context != null) {
            switch (v.getId()) {
                case R.id.iv_menu_home_title:
                    CommonUtil.hideInputMethod(activity);
                    activity.goHome();
                    break;
                case R.id.iv_home:
                    CommonUtil.hideInputMethod(activity);
                    activity.goHome();
                    break;
                case R.id.tv_menu_login:
                    CommonUtil.hideInputMethod(activity);
                    activity.openCertLogin();
                    break;
                case R.id.tv_menu_logout:
                    CommonUtil.hideInputMethod(activity);
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).showSecondaryPopup();
                    }
                    break;
                case R.id.iv_back:
                    CommonUtil.hideInputMethod(activity);
                    activity.onBackPressed();
                    break;
                case R.id.iv_popup_close:
                    CommonUtil.hideInputMethod(activity);
                    activity.onBackPressed();
                    break;
                case R.id.iv_top_menu:
                    CommonUtil.hideInputMethod(activity);
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).requestCategoryMenuOpen();
                    } else if(context instanceof GifticonActivity) {
                        ((GifticonActivity) context).handleMenuSlide();
                    }
                    break;
            }
        }
    }

    /**
     * Returns early, without updating barType, on a repeated type or any missing view. Each branch
     * sets only the views it names, and the rest keep their old state: switching from 1 to 0 keeps
     * the white background, because type 0 sets no color. An unknown value matches no branch but
     * is still stored.
     */
    public void setBarType(int type) {
        if(this.barType == type) {
            return;
        }

        if(loginMenu == null || logoutMenu == null || backIcon == null || popupCloseIcon == null || topMenuIcon == null || homeTitleIcon == null || webTitleText == null) {
            return;
        }

        // Type 0 shows only the top menu and the home title image.
        if(type == 0) {
            // HOME
            hideAuthMenus();
            backIcon.setVisibility(View.GONE);
            homeIcon.setVisibility(View.GONE);
            popupCloseIcon.setVisibility(View.GONE);
            webTitleText.setVisibility(View.GONE);
            topMenuIcon.setVisibility(View.VISIBLE);
            homeTitleIcon.setVisibility(VISIBLE);
        } else if(type == 1) {
            // FULL BAR
            loginMenu.setVisibility(GONE);
            logoutMenu.setVisibility(GONE);
            popupCloseIcon.setVisibility(GONE);
            homeTitleIcon.setVisibility(GONE);
            backIcon.setVisibility(View.VISIBLE);
            homeIcon.setVisibility(View.GONE);
            topMenuIcon.setVisibility(View.VISIBLE);
            webTitleText.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        } else if(type == 2) {
            // LOGO BAR
            loginMenu.setVisibility(GONE);
            logoutMenu.setVisibility(GONE);
            popupCloseIcon.setVisibility(GONE);
            topMenuIcon.setVisibility(GONE);
            homeIcon.setVisibility(View.GONE);
            homeTitleIcon.setVisibility(GONE);
            backIcon.setVisibility(View.VISIBLE);
            webTitleText.setVisibility(View.VISIBLE);
        } else if(type == 3) {
            // CLOSE BAR
            loginMenu.setVisibility(GONE);
            logoutMenu.setVisibility(GONE);
            backIcon.setVisibility(View.VISIBLE);
            topMenuIcon.setVisibility(GONE);
            homeIcon.setVisibility(View.GONE);
            homeTitleIcon.setVisibility(GONE);
            popupCloseIcon.setVisibility(View.VISIBLE);
            webTitleText.setVisibility(View.VISIBLE);
        } else if(type == 4) {
            // LOGO BAR
            loginMenu.setVisibility(GONE);
            logoutMenu.setVisibility(GONE);
            backIcon.setVisibility(View.VISIBLE);
            homeIcon.setVisibility(View.GONE);
            popupCloseIcon.setVisibility(View.GONE);
            topMenuIcon.setVisibility(GONE);
            homeTitleIcon.setVisibility(GONE);
            webTitleText.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        } else if(type == 5) {
            // FULL BAR (홈 아이콘으로 교체)
            backIcon.setVisibility(View.GONE);
            homeIcon.setVisibility(View.VISIBLE);
            popupCloseIcon.setVisibility(View.GONE);
            webTitleText.setVisibility(View.GONE);
            topMenuIcon.setVisibility(View.VISIBLE);
            homeTitleIcon.setVisibility(VISIBLE);
            rootLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        } else if(type == 6) {
            // LOGO BAR
            loginMenu.setVisibility(GONE);
            logoutMenu.setVisibility(GONE);
            popupCloseIcon.setVisibility(GONE);
            homeTitleIcon.setVisibility(GONE);
            backIcon.setVisibility(View.VISIBLE);
            homeIcon.setVisibility(View.GONE);
            topMenuIcon.setVisibility(GONE);
            webTitleText.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        } else if(type == 7) {
            // LOGO BAR
            loginMenu.setVisibility(GONE);
            logoutMenu.setVisibility(GONE);
            popupCloseIcon.setVisibility(GONE);
            homeTitleIcon.setVisibility(GONE);
            backIcon.setVisibility(View.VISIBLE);
            homeIcon.setVisibility(View.GONE);
            topMenuIcon.setVisibility(GONE);
            webTitleText.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        } else if(type == 8) {
        	// LOGO BAR
            loginMenu.setVisibility(GONE);
            logoutMenu.setVisibility(GONE);
            popupCloseIcon.setVisibility(GONE);
            homeTitleIcon.setVisibility(VISIBLE);
            backIcon.setVisibility(View.VISIBLE);
            homeIcon.setVisibility(View.GONE);
            topMenuIcon.setVisibility(View.VISIBLE);
            webTitleText.setVisibility(View.GONE);
            rootLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        // Login and logout are hidden after every branch, including type 5 and unknown values,
        // which do not hide them themselves.
        loginMenu.setVisibility(GONE);
        logoutMenu.setVisibility(GONE);
        this.barType = type;
    }

    /**
     * Resolves the resource through the constructor's context, then uses the String overload.
     */
    public void setTitle(int resourceId) {
        setTitle(context.getString(resourceId));
    }

    /**
     * Text is set even when the current type hides the title, so it appears once a type that shows
     * the title is applied.
     */
    public void setTitle(String title) {
        if (webTitleText != null)
            webTitleText.setText(title);
    }

}
