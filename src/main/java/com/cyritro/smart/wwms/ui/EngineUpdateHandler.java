/*
 * Receives the result of the asynchronous engine connection started in
 * IntroFragment.updateV3Engine, then closes that connection and moves the intro flow on to
 * requestInitData.
 */
package com.cyritro.smart.wwms.ui;

import android.os.Handler;
import android.os.Message;

import com.cyritro.smart.wwms.common.util.LogUtil;

/**
 * 엔진 업데이트 결과를 처리한다.
 */
class EngineUpdateHandler extends Handler {
	final IntroFragment intro;
	private final dorlato.codeguard.agent.AgentManager engine;

	/**
	 * 엔진 업데이트 핸들러를 생성한다.
	 */
	EngineUpdateHandler(IntroFragment intro, dorlato.codeguard.agent.AgentManager engine) {
		this.intro = intro;
		this.engine = engine;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only message 100 is acted on, the same value updateV3Engine passes to connectAsync along
		// with this handler; any other message is ignored.
		switch (msg.what) {
		case 100:
			LogUtil.debug(intro.logTag, "Engine update complete");
			LogUtil.debug(intro.logTag,
					"agent status 2: " + dorlato.codeguard.agent.AgentManager.getTrace());
			engine.disconnect();
			intro.requestInitData();
			break;
		default:
			break;
		}
	}
}
