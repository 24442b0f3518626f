/*
 * Keeps one process-wide stack of PageInfo entries, reached through INSTANCE. push skips an entry
 * equal to the current top. removeNativePage takes out the most recent enabled entry with a given
 * action code from anywhere in the stack. dump lists the entries top first, but only outside REAL
 * mode.
 */
package com.cyritro.smart.wwms.common.util;

import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.data.PageInfo;

import java.util.Stack;

public class PageStack {
	private static final String TAG = PageStack.class.getSimpleName();
	private static final PageStack INSTANCE = new PageStack();
	private Stack<PageInfo> pages = new Stack<PageInfo>();

	private PageStack() {
		// 외부 생성자 접근 금지.
	}

	public static PageStack getInstance() {
		return INSTANCE;
	}

	/**
	 * Searches from the top, so when two entries match, the newer one is removed and the older
	 * stays. Returns null when nothing matches.
	 */
	public PageInfo removeNativePage(int nativePageId) {
		LogUtil.debug(TAG, "removeRecentNativePageInfo, nativePageId=" + nativePageId);
		PageInfo info = null;
		for (int i = pages.size()-1; i >= 0; --i) {
			info = pages.get(i);
			LogUtil.debug(TAG, "removeRecentNativePageInfo, i=" + i + ", info.mNativePageId=" + info.actionCode);

			if (info.enabled && info.actionCode == nativePageId) {
				return pages.remove(i);
			}
		}

		return null;
	}

	/**
	 * Returns the existing top without pushing when it equals newInfo by PageInfo.equals, so
	 * repeated pushes of the same page leave a single entry.
	 */
	public PageInfo push(PageInfo newInfo) {
		if(!isEmpty()) {
			PageInfo oldInfo = peek();
			if(oldInfo.equals(newInfo)) {
				return oldInfo;
			}
		}

		return pages.push(newInfo);
	}

	public void dump(String actionCode) {
		if(ServerConfig.getCurrentMode() != ConnectMode.REAL) {
			StringBuilder sb = new StringBuilder("PageStack:\n");
			for (int i = pages.size() - 1; i >= 0; --i) {
				PageInfo info = pages.get(i);
				sb.append("   ").append("action_url=").append(info.actionUrl);
				sb.append(", app_url=").append(info.appUrl).append("\n");
			}
			LogUtil.debug(TAG, actionCode + " ::: " + sb.toString());
		}
	}

	public void clear() {
		pages.clear();
	}

	public boolean isEmpty() {
		return pages.empty();
	}

	/**
	 * Like Stack.peek and Stack.pop, this method and pop throw EmptyStackException on an empty
	 * stack, so check isEmpty first.
	 */
	public PageInfo peek() {
		return pages.peek();
	}

	public PageInfo pop() {
		return pages.pop();
	}

	public int size() {
		return pages.size();
	}
}
