package com.huawei.controlcenter.model;

/**
 * HandleStatus
 *
 */
public enum HandleStatus {
	/**
	 * Not handle
	 */
	STATUS_UNDO,

	/**
	 * Handling
	 */
	STATUS_DOING,

	/**
	 * Handle done
	 */
	STATUS_DONE
}
