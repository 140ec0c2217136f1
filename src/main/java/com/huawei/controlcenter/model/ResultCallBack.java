package com.huawei.controlcenter.model;

/**
 * ResultCallBack
 *
 */
public interface ResultCallBack {
	/**
	 * result
	 * @param result result
	 */
	void onResult(boolean result);
}
