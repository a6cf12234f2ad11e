/*
 * Stand-in for the live-class SDK's VodDownLoadEntity (the SDK is not served): one entry of
 * VodDownLoader's list.
 */
package com.gensee.download;

public class VodDownLoadEntity {
	String downLoadId;
	int nStatus;
	int nPercent;
	long nLength;

	VodDownLoadEntity(String downLoadId) {
		this.downLoadId = downLoadId;
	}

	public String getDownLoadId() {
		return downLoadId;
	}

	/** The recording's subject; here the name it is fetched under. */
	public String getVodSubject() {
		return downLoadId;
	}

	/** This replacement knows no user names. */
	public String getNickName() {
		return null;
	}

	public int getnStatus() {
		return nStatus;
	}

	public int getnPercent() {
		return nPercent;
	}

	public long getnLength() {
		return nLength;
	}
}
