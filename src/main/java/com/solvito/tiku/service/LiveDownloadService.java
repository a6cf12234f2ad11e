/*
 * Runs VodDownLoader downloads in the background and mirrors their state into the local database.
 * On creation it resumes entries the downloader lists as started, begun, waiting or denied. It
 * then registers a receiver, limited to senders holding the custom permission, for add, delete,
 * begin, stop and refresh requests. Each downloader callback loads the LiveVod row for the
 * download id, updates its status (and its local path on finish), writes it back and calls
 * notifyData, which broadcasts a snapshot of the whole download list. The downloader is created
 * before the receiver is registered, and onDestroy unregisters before releasing it, so requests
 * never reach a released downloader.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.vod.VodDownEntity;
import com.gensee.download.VodDownLoadEntity;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;
import com.gensee.rtlib.ChatResource;
import com.gensee.utils.GenseeLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveDownloadService extends Service implements
		VodDownLoader.OnDownloadListener {

	private static final String TAG = "DownloadService";
	private VodDownLoader mVodDownLoader;
	private String currentVodId;
	private DatabaseUtil baseUtil;
	/**
	 * Static, so the sequence number put into each list broadcast keeps counting across service
	 * instances within the process.
	 */
	private static  int  index = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		baseUtil = new DatabaseUtil(this);
		ChatResource.initChatResource(this);
		mVodDownLoader = VodDownLoader.instance(this, this,
				null);
		// Auto-download-next is turned on here and again in download() before each added request.
		mVodDownLoader.setAutoDownloadNext(true);
		List<VodDownLoadEntity> downloadList = mVodDownLoader.getDownloadList();
		// resume downloads that were running or queued
		for (int i = 0; i < downloadList.size(); i++) {
			if (downloadList.get(i).getnStatus() == VodDownLoadStatus.START
					.getStatus()
					|| downloadList.get(i).getnStatus() == VodDownLoadStatus.BEGIN
							.getStatus()
					|| downloadList.get(i).getnStatus() == VodDownLoadStatus.WAIT
							.getStatus()
					|| downloadList.get(i).getnStatus() == VodDownLoadStatus.DENY
							.getStatus()) {
				mVodDownLoader.download(downloadList.get(i).getDownLoadId());
			}

		}

		receiver = new LiveReceiver();
		filter = new IntentFilter();
		filter.addAction("com.solvito.zaojia.tiku.live.vod.add");
		filter.addAction("com.solvito.zaojia.tiku.live.vod.delete");
		filter.addAction("com.solvito.zaojia.tiku.live.vod.begin");
		filter.addAction("com.solvito.zaojia.tiku.live.vod.stop");
		filter.addAction("com.solvito.zaojia.tiku.live.vod.notifylist.service");
		registerReceiver(receiver, filter,
				"com.solvito.custom.permission", null);

	}

	public void onDLFinish(String downLoadId, String localPath) {
		

		// The row is looked up by the downloader's id, so the database key must match that id for
		// each callback to find and update its record.
		LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		vodBean.status = VodDownLoadStatus.FINISH.getStatus() + "";
		vodBean.localPath = localPath;

		baseUtil.UpdateVodId(vodBean, downLoadId);
		notifyData(5);

		Log.v("LiveLoad", "vodBean.status" + " -- " + vodBean.status
				+ ", localPath= " + localPath);

	}

	public void onDLPosition(String downLoadId, int percent) {
		
		notifyData(6);
	}

	public void onDLPrepare(String downLoadId) {
		GenseeLog.i(TAG, "onDLPrepare downLoadId = " + downLoadId);
		currentVodId = downLoadId;
		LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		// Preparing stores the literal status "100" rather than a downloader status value.
		vodBean.status = "100";
		baseUtil.UpdateVodId(vodBean, downLoadId);
		notifyData(7);
	}

	public void onDLStart(String downLoadId) {
		GenseeLog.i(TAG, "onDLStart downLoadId = " + downLoadId);
		LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		vodBean.status = VodDownLoadStatus.START.getStatus() + "";
		baseUtil.UpdateVodId(vodBean, downLoadId);
		notifyData(8);
	}

	public void onDLStop(String downLoadId) {

		LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		// A stop is written only when the stored status is non-empty; otherwise the row is left as
		// is and no list broadcast is sent.
		if (!"".equals(vodBean.status)) {
			vodBean.status = VodDownLoadStatus.STOP.getStatus() + "";
			baseUtil.UpdateVodId(vodBean, downLoadId);
			notifyData(9);
		}
	}

	@Override
	public void onDLError(String downLoadId, int errorCode) {

		LiveVod vodBean = baseUtil.queryByVodId(downLoadId);
		vodBean.status = VodDownLoadStatus.FAILED.getStatus() + "";
		baseUtil.UpdateVodId(vodBean, downLoadId);
		notifyData(10);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		mVodDownLoader.release();
		mVodDownLoader = null;
		super.onDestroy();

	}

	/**
	 * Only the add action comes through here; the begin action calls the downloader directly and
	 * gives no toast feedback.
	 */
	private void download(String vodId) {

		mVodDownLoader.setAutoDownloadNext(true);

		synchronized (this) {
			int ret = mVodDownLoader.download(vodId);

			// result codes of VodDownLoader.download
			switch (ret) {
			case 1:
				Toast.makeText(this, "录制件已在下载队列中", DURTIME).show();
				break;

			case 3:
				Toast.makeText(this, "SD卡异常", DURTIME).show();
				break;

			case 4:
				Toast.makeText(this, "目标不存在", DURTIME).show();
				break;

			case 5:
				Toast.makeText(this, "传入参数为空", DURTIME).show();
				break;
			case 6:
				Toast.makeText(this, "下载地址为空", DURTIME).show();
				break;
			}
		}
	}



	/**
	 * Each action reads its ids from extras: "vodId" for add, begin and stop, and a "vodlist"
	 * string list for delete. The refresh action only rebroadcasts the current list.
	 */
	protected class LiveReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("LiveLoad", "action: " + action);
			if ("com.solvito.zaojia.tiku.live.vod.add".equals(action)) {
				 String vodId = intent
						.getStringExtra("vodId");
				download(vodId);
			} else if ("com.solvito.zaojia.tiku.live.vod.delete".equals(action)) {
				 ArrayList<String> arrayList = intent
						.getStringArrayListExtra("vodlist");
				mVodDownLoader.delete(arrayList);
				notifyData(1);
			} else if ("com.solvito.zaojia.tiku.live.vod.begin".equals(action)) {
				String vodId = intent
						.getStringExtra("vodId");
				mVodDownLoader.download(vodId);
				notifyData(2);
			} else if ("com.solvito.zaojia.tiku.live.vod.stop".equals(action)) {
				String vodId = intent
						.getStringExtra("vodId");
				mVodDownLoader.stop(vodId);
				notifyData(3);
			} else if ("com.solvito.zaojia.tiku.live.vod.notifylist.service".equals(action)){
				notifyData(4);
			}
		}
	}

	private IntentFilter filter;
	private LiveReceiver receiver;
	private static final int DURTIME = 2000;
	
	/**
	 * Copies the status, subject, percent, id and length of every downloader entry into
	 * serializable VodDownEntity objects. It broadcasts them under "vodentity" with flag 0 and the
	 * next index. The tag changes nothing in the broadcast; tag 5, sent on finish, only adds an
	 * extra log of the entry names.
	 */
	private void notifyData(int tag) {
		List<VodDownLoadEntity> downloadList = mVodDownLoader.getDownloadList();
		List<VodDownEntity> downlist = new ArrayList<VodDownEntity>();
		if(tag==5){
			Log.v("LiveLoad", "downloadList : " + downloadList.size());
			for (int i = 0; i < downloadList.size(); i++) {
				Log.e("LiveLoadDownload", "downloadList : " + downloadList.get(i).getNickName());
			}
		}
		for (int i = 0; i < downloadList.size(); i++) {
			VodDownEntity temp = new VodDownEntity();
			Log.e("LiveLoadDownload", "downloadList : " + downloadList.get(i).getNickName());
			temp.getnStatus = downloadList.get(i).getnStatus();
			temp.getVodSubject = downloadList.get(i).getVodSubject();
			temp.getnPercent = downloadList.get(i).getnPercent();
			temp.getDownloadId = downloadList.get(i).getDownLoadId();
			temp.getnLength = downloadList.get(i).getnLength();
			

			downlist.add(temp);
		}

		// Receivers get the list as a Serializable extra, so they must cast it back to a list of
		// VodDownEntity.
		Intent i = new Intent("com.solvito.zaojia.tiku.live.vod.notifyWTKlist");
		i.putExtra("vodentity", (Serializable) downlist);
		i.putExtra("flag", 0);
		i.putExtra("index", index++);
		sendBroadcast(i);
	}

}
