/*
 * Hands a WibeeTalk link URL to the installed WibeeTalk app or, when that app is missing or older
 * than the minimum version code, shows a dialog that opens its market page. Callers get the shared
 * instance from inst() and a builder from createWibeeTalkLinkBuilder(). The builder overload of
 * sendMessage passes the builder's build() result to the String overload. The installed version is
 * checked on every send, before any intent is started.
 */
package com.melrevik.wibeetalklink;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;

public class WibeeTalkLink
{
	private static WibeeTalkLink wibeetalklink = null;

	/**
	 * private 생성자
	 */
	private WibeeTalkLink()
	{
	}

	/**
	 * 기기에 WibeeTalk1.1이상 설치 유무 확인
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkAvailableWibeeTalk(Context context)
	{
		// Stays false unless the package is found and its versionCode reaches the minimum.
		boolean isAvailable = false;
		PackageInfo pkgInfo = null;

		try
		{
			// Throws NameNotFoundException when the package is not installed; that case returns
			// false.
			pkgInfo = context.getPackageManager().getPackageInfo(WibeeTalkLinkData.PACKAGE_NAME_WIBEETALK,
					PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return isAvailable;
		}

		if (pkgInfo != null)
		{
			// With a minimum of 10100, an installed versionCode of 10099 fails and 10100 passes.
			if (pkgInfo.versionCode >= WibeeTalkLinkData.MIN_WIBEETALK_VERSION)
			{
				isAvailable = true;
			}
		}

		return isAvailable;
	}

	/**
	 * Get WibeeTalkLink SDK instance
	 * 
	 * @return WibeeTalkLink SDK instance
	 */
	public static WibeeTalkLink inst()
	{
		// Created on the first call; each later call returns that same object.
		if (wibeetalklink == null)
		{
			wibeetalklink = new WibeeTalkLink();
		}
		
		return wibeetalklink;
	}

	public WibeeTalkLinkMessageBuilder createWibeeTalkLinkBuilder()
	{
		return new WibeeTalkLinkMessageBuilder();
	}

	/**
	 * Send message of WibeeTalk with {@link WibeeTalkLinkMessageBuilder}
	 * 
	 * @param context
	 * @param builder
	 * @throws WibeeTalkLinkException
	 */
	public void sendMessage(final Context context, WibeeTalkLinkMessageBuilder builder) throws WibeeTalkLinkException
	{
		if (context == null || builder == null)
		{
			throw new WibeeTalkLinkException("context or builder is null.");
		}

		// build() throws for missing content or encoding/JSON failure, so nothing is checked or
		// started in that case.
		sendMessage(context, builder.build());
	}

	/**
	 * Send message with a WibeeTalk link URL
	 * 
	 * @param context
	 * @param url
	 * @throws WibeeTalkLinkException
	 */
	public void sendMessage(final Context context, String url) throws WibeeTalkLinkException
	{
		if (context == null || url == null)
		{
			throw new WibeeTalkLinkException("context or url is null.");
		}

		if (!checkAvailableWibeeTalk(context))
		{
			String errorMsg;
			// The Korean text is used only when the default locale's language is "ko"; any other
			// language gets the English text.
			if (Locale.KOREA.getLanguage() != null
					&& Locale.KOREA.getLanguage().equals(Locale.getDefault().getLanguage()))
			{
				errorMsg = WibeeTalkLinkData.ERROR_WIBEETALK_PACAKGE_KR;
			}
			else
			{
				errorMsg = WibeeTalkLinkData.ERROR_WIBEETALK_PACAKGE_EN;
			}
			// %s is filled with the minimum version name. Only the OK button opens the market, so
			// the context must be able to show a dialog window.
			new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(String.format(errorMsg, WibeeTalkLinkData.MIN_WIBEETALK_VERSION_NAME))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							final Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(WibeeTalkLinkData.MARKET_URL_WIBEETALK));
							// NEW_TASK lets startActivity work when the context is not an
							// Activity.
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it);
						}
					}).create().show();
		}
		else
		{
			// The link goes in as the intent data; startActivity throws ActivityNotFoundException
			// if no app handles it.
			final Intent it = new Intent(Intent.ACTION_SEND, Uri.parse(url));
			context.startActivity(it);
		}
	}
}
