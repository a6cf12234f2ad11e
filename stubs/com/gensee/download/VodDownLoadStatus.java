/*
 * Stand-in for the live-class SDK's VodDownLoadStatus (the SDK is not served): the states of a
 * download in VodDownLoader.
 */
package com.gensee.download;

public enum VodDownLoadStatus {
	/** taken by the worker, before its data arrives */
	BEGIN(0),
	/** its data is arriving */
	START(1),
	/** queued */
	WAIT(2),
	/** refused */
	DENY(3),
	STOP(4),
	FINISH(5),
	FAILED(6);

	private final int status;

	VodDownLoadStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
