/*
 * Callback interface that reports one int progress value per call.
 */
package com.cyritro.smart.common.widget;

public interface ProgressListener {

	void onProgress(int progress);
	
}
