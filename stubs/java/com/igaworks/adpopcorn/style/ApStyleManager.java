// Stand-in for the IGAWorks AdPOPcorn offerwall style settings (served by no registry): it keeps the values.
package com.igaworks.adpopcorn.style;

public class ApStyleManager {
	static int themeColor, textThemeColor, rewardThemeColor, offerwallTitleColor;
	public static String offerwallTitle;

	public static void setThemeColor(int color) {
		themeColor = color;
	}

	public static void setTextThemeColor(int color) {
		textThemeColor = color;
	}

	public static void setRewardThemeColor(int color) {
		rewardThemeColor = color;
	}

	public static void setOfferwallTitleColor(int color) {
		offerwallTitleColor = color;
	}

	public static void setOfferwallTitle(String title) {
		offerwallTitle = title;
	}
}
