/*
 * Pulls an action payload from the launching URI and stores it on the incoming intent as
 * extra_page_move_action, then forwards all extras to MainActivity and finishes. In non-REAL mode
 * with a static Wi-Fi proxy, it instead finishes and kills its package's background processes. The
 * IgawCommon session starts on resume and ends on pause.
 */
package com.cyritro.smart.wwms.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.igaworks.IgawCommon;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.LogUtil;

/**
 * CustomScheme용 게이트 액티비티.
 * CustomScheme을 통해 액티비티가 호출될 경우 필수적으로 실행한다.
 * scheme을 해석하여 메인액티비티로 넘겨주는 역할만 함.
 */
public class GateActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(new View(this));

        //IGAWORK SDK 초기화
        IgawCommon.startApplication(this);
		
		Intent intentFromOther = getIntent();
		// 외부 intent 로 전달받은 URI 로 파라메터 셋팅
		Uri uri = intentFromOther.getData();
		if(uri != null) {

			String actionInfo = "";
			String mecoUri = uri.toString();
			if (mecoUri.indexOf(getString(R.string.kakao_scheme)) > -1) {
				// 카카오톡 기프티콘 파라메터 셋팅
				String replaceScheme = mecoUri.replace("={", "{").replace("}&", "}");
				if (replaceScheme.indexOf("?") > -1) {
					actionInfo = replaceScheme.substring(replaceScheme.indexOf("?") + 1);
				}
			}
			else {
				// 그외 scheme 사용할때
				actionInfo = uri.getQueryParameter("iwebaction");
				if (actionInfo == null) {
					String replaceScheme = mecoUri.replace("={", "{").replace("}&", "}");
					if (replaceScheme.indexOf("?") > -1) {
						actionInfo = replaceScheme.substring(replaceScheme.indexOf("?") + 1);
					}
				}
			}

			LogUtil.debug(TAG, "iWebAction - " + actionInfo);

			// A blank payload adds no extra.
			if (actionInfo != null && !"".equals(actionInfo.trim())) {
				intentFromOther.putExtra("extra_page_move_action", actionInfo);
			}
		}
		// 테스트 환경에서 Proxy 일 경우, 바로 종료
		if (ServerConfig.getCurrentMode() != ConnectMode.REAL && CommonUtil.isStaticProxyOnWifi(this)) {

			finish();
			ActivityManager am = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(this.context.getPackageName());

		} else {
			// 메인 Activity시작
			Intent intent = new Intent(this, MainActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought forward
			// and given this intent instead of being recreated. Extras are copied on the next
			// line, so the payload must already be on intentFromOther.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtras(intentFromOther);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		//IGAWORK SDK
		IgawCommon.endSession();
	}

	@Override
	protected void onResume() {
		super.onResume();

		//IGAWORK SDK
		IgawCommon.startSession(this);
	}

}
