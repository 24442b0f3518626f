/*
 * Hosts one WebView that loads the "gifticonUrl" intent extra, plus a sliding category menu whose
 * content is a separate web fragment. A menu open requested before the menu page has loaded is
 * stored in pendingAction. Code 0 comes from the side button and code 1 from openCategoryMenu,
 * which may carry a JavaScript call. onPageStateChanged replays that action on state 1 once
 * loading is complete, or drops it and hides the loading view on state 2. SlidingLayout progress
 * events show or hide the menu fragment and the dimming overlay. onNewIntent reloads the WebView
 * from a "nextUrl" query parameter.
 */
package com.cyritro.smart.wwms.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyritro.smart.common.widget.ProgressListener;
import com.cyritro.smart.common.widget.SlidingLayout;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.common.widget.TopNavigationBar;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 개요 : 선물하기 화면
 *
 * 예외사항 : 없음
 *
 */
public class GifticonActivity extends BaseActivity implements ProgressListener, WebPageListener {

    /**
     * Milliseconds onResume waits before posting GifticonRefreshRunnable.
     */
    private static final int REFRESH_DELAY_TIME = 50;
    
    /**
     * Dialog ids handled by onCreateDialog; any other id goes to the superclass.
     */
    private static final int DIALOG_SHOW_PROGRESSBAR = 0;
    static final int DIALOG_ASK_ISP_INSTALL = 2;
    static final int DIALOG_ASK_CARD_INSTALL = 3;

    /**
     * Read when onCreateDialog builds the DIALOG_ASK_CARD_INSTALL dialog, so it must be set before
     * that dialog is requested. Android keeps managed dialogs by id, so a later change only takes
     * effect after that dialog is removed. Being static, it is shared by every instance of this
     * activity.
     */
    static String pendingCardCode = "";
    String logTag = this.getClass().getName();

    /**
     * Query parameter name that onNewIntent reads to get the next page URL.
     */
    private String nextUrlKey = "nextUrl";									//다음페이지로 이동할 URL Key

    //메뉴layout관련
    private SlidingLayout slidingLayout;
    TopNavigationBar topNavigationBar;
    CategoryMenuWebFragment categoryMenuFragment;			//카테고리 메뉴 프래그먼트
    /**
     * Non-null while a menu open is waiting for the menu page; its code records which method
     * created it.
     */
    GifticonPendingMenuAction pendingAction;											//메인화면 보류 중인 동작
    
    WebView webView;
    
    private View loadingView;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private AlertDialog ispDialog;
    
    private View darkTransparentView;



    /**
     * 설명 : 카드사 앱 미설치 안내 다이얼로그 생성
     *
     * @param cardCode
     */
    @SuppressWarnings("deprecation")
	private AlertDialog activeXNoInstallDialog(String cardCode) {

		// Both tables are keyed by card code and handed, with cardCode, to PaymentAppLauncher.
		// cardLinks holds two codes that have no display name here, so looking those codes up in
		// cardTypes yields null.
		final Hashtable<String, String> cardTypes = new Hashtable<String, String>();
		cardTypes.put("HYUNDAE", "현대 앱카드");
		cardTypes.put("SAMSUNG", "삼성 앱카드");
		cardTypes.put("LOTTE", "롯데 앱카드");
		cardTypes.put("SHINHAN", "신한 앱카드");
		cardTypes.put("KB", "국민 앱카드");
		cardTypes.put("HANASK", "하나SK 통합안심클릭");

		final Hashtable<String, String> cardLinks = new Hashtable<String, String>();
		cardLinks.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard");
		cardLinks.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket");
		cardLinks.put("LOTTE", "market://details?id=com.lotte.lottesmartpay");
		cardLinks.put("LOTTEAPPCARD", "market://details?id=com.lcacApp");
		cardLinks.put("SHINHAN", "market://details?id=com.shcard.smartpay");
		cardLinks.put("KB", "market://details?id=com.kbcard.cxh.appcard");
		cardLinks.put("HANASK", "market://details?id=com.ilk.visa3d");
		cardLinks.put("SHINHAN_SMART", "market://details?id=com.shcard.smartpay");

		// The cancel button uses the same CancelPaymentListener as the other install dialog.
		return new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
		.setMessage("어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
		.setPositiveButton(
	    		"설치",
	    		new PaymentAppLauncher(this, cardLinks, cardCode, cardTypes))
	    .setNegativeButton("취소", new CancelPaymentListener(this))
	    .create();

	}
    
    /**
     * Each call commits its own transaction; onProgress drives these so the menu fragment is
     * visible only while the menu opens or is open.
     */
    private void showCategoryMenu() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.show(categoryMenuFragment);
		ft.commit();
	}

	private void hideCategoryMenu() {

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(categoryMenuFragment);
		ft.commit();

	}
	
	/**
	 * 설명 : 카테고리 메뉴 사이드 버튼 클릭 시 처리 메소드
	 *
	 *
	 */
	public void handleMenuSlide() {
		// Reloading the badge URL before toggling refreshes the count, but it also restarts the
		// menu page load.
		if (categoryMenuFragment.isLoadingCompleted()) {
			loadBadgeCountUrl();
			slidingLayout.toggle();
		} else {
			/* 메뉴 페이지가 준비되지 않았으면 로딩화면을 보여주고,
			 * 메뉴 열기 동작을 보류해 둔다.
			 * */
			showDefaultLoading();
			// 메뉴 페이지를 로드 중이 아니면 새로 로드한다.
			if (!categoryMenuFragment.isLoading()) {
				loadBadgeCountUrl();
			}
			// Code 0 marks a plain open; onPageStateChanged replays it once the menu page reports
			// completion.
			pendingAction = new GifticonPendingMenuAction(this);
			pendingAction.code = 0;
		}
	}

    //카테고리 메뉴 리스너
    @Override
	public void onProgress(int newProgress) {
		// newProgress carries SlidingLayout state constants rather than a percentage; other values
		// are ignored.
		switch (newProgress) {

		// The fragment is hidden only after closing finishes, so it stays drawn during the slide.
		case SlidingLayout.MENU_CLOSED: {

			hideCategoryMenu();

			break;
		}
		case SlidingLayout.MENU_CLOSING: {

			darkTransparentView.setVisibility(View.INVISIBLE);
			break;
		}
		case SlidingLayout.MENU_OPENING: {

			darkTransparentView.setVisibility(View.VISIBLE);
			showCategoryMenu();

			break;
		}
		default:

		}

	}
    
    /**
     * The clients are attached to the webView field, not to view, so this must be called with
     * webView after that field is assigned, as onCreate does.
     */
    @SuppressLint("SetJavaScriptEnabled")
	public void configureWebView(WebView view) {
    	// 스크롤바를 표시하지 않는다.
		view.setHorizontalScrollBarEnabled(false);

		view.setVerticalScrollbarOverlay(true);

		// Clears stored SSL choices and the cache, so every configured view starts without earlier
		// state.
		view.clearSslPreferences();
		view.clearCache(true);

		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);

		webView.setWebViewClient(new GifticonWebViewClient(this));
		webView.setWebChromeClient(new GifticonChromeClient(this));

		// 확대,축소비율 100% 로 변경
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			settings.setTextZoom(100);
		}

		view.setOnTouchListener(new GifticonTouchListener(this));
    }

	@Override
	public void onPageStateChanged(BaseWebFragment fragment, int state) {

		// Only pending menu actions react. State 1 with loading complete replays the action after
		// 500 ms; state 2 cancels it and hides the loading view.
		if (pendingAction != null) {

			if (pendingAction.code == 0 || pendingAction.code == 1) {
				switch (state) {
				case 1:
					if(fragment.isLoadingCompleted())
					{
						// Handler() binds to the calling thread's looper, so this listener is
						// expected to be called on the main thread.
						Handler handler = new Handler();
						handler.postDelayed(new GifticonPendingMenuRunnable(this)
						, 500);
					}
					break;
				case 2:
					pendingAction = null;
					hideLoading();
					break;
				default:
					break;
				}
			}
		}
	}
    /**
     * 설명 : 카테고리 메뉴 열기
     *
     * @param url 메뉴 페이지에서 실행할 자바스크립트 함수
     */
    public void openCategoryMenu(String url) {
    	

    	 LogUtil.debug(logTag, "openCategoryMenu, javascriptFunction=" + url);
			if (categoryMenuFragment.isLoadingCompleted()) {
				
				FragmentManager fm = this.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				// With a url, the text is run as JavaScript in the menu page. Without one, the
				// current CommonWebFragment's parent parameter is passed to showBasePage, and
				// nothing is called when no such fragment or parameter exists.
				if (url != null) {
					categoryMenuFragment.callJavascript(url);
				} else {

					String parentUrl = null;
					BaseFragment currentFragment = getCurrentFragment();
					if (currentFragment instanceof CommonWebFragment) {
						CommonWebFragment commonWebFragment = (CommonWebFragment) currentFragment;
						PageInfo pageInfo = new PageInfo(commonWebFragment.getUrl());
						parentUrl = commonWebFragment.extractWithyouParam(pageInfo.appUrl);
					}

					if (parentUrl != null) {
							// Example: parentUrl abc becomes showBasePage('abc').
							categoryMenuFragment.callJavascript("showBasePage('" + parentUrl + "')");
					}
				}
				slidingLayout.toggle();
				
				// The transaction begun above is committed by CommitRunnable 300 ms later on the
				// main looper, after the toggle has started.
				Handler handler = new Handler(getMainLooper());

				handler.postDelayed(new CommitRunnable(this,ft), 300);

			} else {
				
				showDefaultLoading();
				if (!categoryMenuFragment.isLoading()) {
					loadBadgeCountUrl();
				}

				// Code 1 keeps url so the replay can repeat the same JavaScript call.
				pendingAction = new GifticonPendingMenuAction(this);
				pendingAction.code = 1;
				pendingAction.url = url;
			}

    }
	/**
	 * 설명 : 로딩화면 노출
	 * 
	 */
	public void showLoading(String type) {		

		// The animation is read again from the image background each time before it is started.
		if (loadingView != null) {

			loadingImage.setVisibility(View.VISIBLE);
			loadingAnimation = (AnimationDrawable) loadingImage
					.getBackground();

		}

		loadingView.setVisibility(View.VISIBLE);
		loadingAnimation.start();

	}

	/**
	 * 설명 : 기본(NOR) 로딩화면 노출
	 * 
	 */
	public void showDefaultLoading() {

		showLoading("NOR");

	}

	public void hideLoading() {

		// INVISIBLE rather than GONE, so the loading view keeps its layout space.
		if (loadingView != null) {

			loadingView.setVisibility(View.INVISIBLE);
			loadingAnimation.stop();

		}
	}
    /**
     * Returns null when the container is empty; a fragment that is not a BaseFragment throws
     * ClassCastException.
     */
    public BaseFragment getCurrentFragment() {

		FragmentManager m = getSupportFragmentManager();

		return (BaseFragment) m
				.findFragmentById(R.id.fl_fragment_container);
	}

    /**
     * Example: a stored badge count of 3 gives appMenuUrl + "?badgeCnt=3". The load this starts is
     * what later drives onPageStateChanged.
     */
    public void loadBadgeCountUrl() {

		String loadUrl = ServerConfig.appMenuUrl + "?badgeCnt="
				+ ConfigPrefs.getBadgeCount(context);
		categoryMenuFragment.loadUrl(loadUrl);

	}


    @Override
    public void onBackPressed() {

		// Back walks the WebView history first and closes the activity only when there is no
		// history left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}

	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifticon);
        
        String gifticonUrl = getIntent().getStringExtra("gifticonUrl");
        FragmentManager fm  = getSupportFragmentManager();
        
        slidingLayout = (SlidingLayout) findViewById(R.id.sliding_layout);
		// Slide progress from the layout arrives in onProgress.
		slidingLayout.setEventListener(this);

        //탭바(top navigation bar)
        topNavigationBar = (TopNavigationBar) findViewById(R.id.ll_top_navigation_bar);
		topNavigationBar.setBarType(8);
		
        //서브메뉴
        categoryMenuFragment = (CategoryMenuWebFragment) fm.findFragmentById(R.id.category_menu_web_fragment);
		// Makes this activity receive the menu page's state changes in onPageStateChanged.
		categoryMenuFragment.setPageListener(this);
        
		loadingView = findViewById(R.id.rl_loading_view);

		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		
		darkTransparentView = findViewById(R.id.dark_transparent_view);
        
        webView = (WebView)findViewById(R.id.wv_gifticon);
        
        // Must come after webView is assigned, because configureWebView attaches its clients to
        // that field.
        configureWebView(webView);
        
        webView.loadUrl(gifticonUrl);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case DIALOG_SHOW_PROGRESSBAR:
            final ProgressDialog pd = new ProgressDialog(GifticonActivity.this);
            pd.setMessage("로딩중입니다. \n잠시만 기다려주세요.");
            pd.setIndeterminate(true);
            pd.setCancelable(true);

            dialog = pd;
            break;
        case DIALOG_ASK_ISP_INSTALL:
            ispDialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
            .setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
            .setPositiveButton("설치", new DownloadClickListener(this))
            .setNegativeButton("취소", new CancelPaymentListener(this))
            .create();
            dialog = ispDialog;
            break;

        case DIALOG_ASK_CARD_INSTALL:
            // Built from whatever pendingCardCode holds when the dialog is first created.
            dialog = activeXNoInstallDialog(pendingCardCode);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    //다음 페이지로 이동하기 위함
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Parsing failures, including a URI with no query (getQuery returns null, so split
        // throws), are only printed.
        try {
        	if(intent == null || intent.getData() == null){
        		return;
        	}

        	// Example: query a=1&nextUrl=x&flag gives {a:"1", nextUrl:"x"}; flag has no '=' and is
        	// skipped.
        	String params[] = intent.getData().getQuery().split("&");

        	JSONObject paramJson = new JSONObject();


        	for (int i = 0; i < params.length; ++i) {
        		if (params[i].indexOf("=") < 0) {
        			continue;
        		}
        		// Splits at the first '=', so a value may itself contain '='; for a duplicate key,
        		// put keeps the last value.
        		paramJson.put(
        				params[i].substring(0, params[i].indexOf("=")),
        				params[i].substring(params[i].indexOf("=") + 1, params[i].length()));
        	}

        	// When nextUrl is absent, nothing is loaded and the bar is not invalidated.
        	if (paramJson.length() > 0) {
        		if(!paramJson.has(nextUrlKey)){
        			return;
        		}
        		topNavigationBar.invalidate();
        		webView.loadUrl(paramJson.getString(nextUrlKey));
        	}

        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
    	try{	
    		super.onResume();
    		Handler mHandler = new Handler();
    		// Exceptions from resuming are printed and swallowed rather than rethrown.
    		mHandler.postDelayed(new GifticonRefreshRunnable(this), REFRESH_DELAY_TIME);
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }
	

}
