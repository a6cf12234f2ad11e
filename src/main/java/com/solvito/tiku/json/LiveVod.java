package com.solvito.tiku.json;

/**
 * One recording's database row: its download status and, once finished, the local file.
 */
public class LiveVod {
	public String status;
	public String localPath;
}
