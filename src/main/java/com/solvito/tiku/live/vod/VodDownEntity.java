package com.solvito.tiku.live.vod;

import java.io.Serializable;

/**
 * A download's state as it is broadcast to the screens.
 */
public class VodDownEntity implements Serializable {
	public int getnStatus;
	public String getVodSubject;
	public int getnPercent;
	public String getDownloadId;
	public long getnLength;
}
