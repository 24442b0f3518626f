/*
 * Builds a share message for the WibeeTalkLink chat library from text, an optional image and an
 * in-app path, and sends it through the library's shared instance. shareLink supplies a fixed
 * title and no image, then delegates to shareLinkWithImage. That method fills a builder, adds
 * launch buttons and hands the builder to sendMessage. Buttons are added only when move is
 * non-empty: an Android button, plus an iOS button when a store URL is configured. Send failures
 * are caught and printed, so callers never see them.
 */
package com.cyritro.smart.wwms.common.share;

import android.app.Activity;
import android.text.TextUtils;

import com.melrevik.wibeetalklink.WibeeTalkLink;
import com.melrevik.wibeetalklink.WibeeTalkLinkException;
import com.melrevik.wibeetalklink.WibeeTalkLinkMessageBuilder;
import com.melrevik.wibeetalklink.WibeeTalkLinkMessageMetadata;
import com.cyritro.smart.wwms.common.data.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * WibeeTalkLink
 */
public class TalkLinkSender {
	/**
	 * Set by the first getInstance call; later calls return the same object, together with the
	 * Activity passed that first time.
	 */
	private static TalkLinkSender instance;
	private Activity activity;
	private WibeeTalkLink talkLink;

	public TalkLinkSender(Activity activity) {
		this.activity = activity;
		talkLink = WibeeTalkLink.inst();
	}

	public static TalkLinkSender getInstance(Activity activity) {
		if (instance == null) {
			instance = new TalkLinkSender(activity);
		}

		return instance;
	}

	public void sendMessage(WibeeTalkLinkMessageBuilder builder, Activity activity) throws WibeeTalkLinkException {
		// A null builder is ignored rather than passed to the library.
		if(builder != null)
			talkLink.sendMessage(activity, builder);
	}

	// 위비톡으로 메시지를 보낸다.
	public void shareLink(String message, String move) {
		String  title = "위비멤버스";
		shareLinkWithImage(null, message, move, title);
	}

	// 위비톡으로 메시지를 보낸다.
	public void shareLinkWithImage(String imgUrl, String message, String move, String title) {
		try {
			// istoreUrl decides whether an iOS button is added, and ipackage names the iOS app
			// that button targets.
			String istoreUrl = AppConfig.getInstance().istoreUrl;
			String ipackage = AppConfig.getInstance().ipackage;

			WibeeTalkLinkMessageBuilder builder = talkLink.createWibeeTalkLinkBuilder();
			builder.setText(message);

			if(imgUrl != null) {
				builder.setImage(imgUrl);
			}

			// move is appended as-is here, but this path is only used when move is non-empty, so a
			// null move never reaches a button.
			String movePath = "woorimembers://com.cyritro.smart.wwms?=" + move;
			String iosMovePath = "woorimembers://?";
			try {
				// URLEncoder uses form encoding, so for example a move of "a b" is appended as
				// "a+b"; a null move is treated as empty.
				iosMovePath += URLEncoder.encode(move != null ? move : "", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// With no store URL configured, only the Android button is added; otherwise both
			// buttons are chained onto the builder.
			if (TextUtils.isEmpty(istoreUrl)) {
				if (!TextUtils.isEmpty(move))
					builder.addButton(new WibeeTalkLinkMessageMetadata("android", "com.cyritro.smart.wwms", title, movePath, "market://details?id=com.cyritro.smart.wwms", title, movePath));
			} else {
				if (!TextUtils.isEmpty(move))
					builder.addButton(new WibeeTalkLinkMessageMetadata(
							"android", "com.cyritro.smart.wwms",
							title, movePath, "market://details?id=com.cyritro.smart.wwms",
							title, movePath)).addButton(new WibeeTalkLinkMessageMetadata(
							"ios", ipackage, title, iosMovePath,
							istoreUrl, title, iosMovePath));
			}
			sendMessage(builder, activity);
		} catch (WibeeTalkLinkException e) {
			e.printStackTrace();
		}
	}
}
