/*
 * Stand-in for the live-class SDK's VodDownLoader (the SDK is not served). One worker thread
 * fetches each queued recording from <base>/<id> into the folder, where <base> is the system
 * property gensee.vod.base (file: URLs work too), and keeps the list in that folder, so that a
 * new instance resumes it.
 */
package com.gensee.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class VodDownLoader {

	public interface OnDownloadListener {
		void onDLPrepare(String downLoadId);

		void onDLStart(String downLoadId);

		void onDLPosition(String downLoadId, int percent);

		void onDLFinish(String downLoadId, String localPath);

		void onDLStop(String downLoadId);

		void onDLError(String downLoadId, int errorCode);
	}

	public static final String BASE_PROPERTY = "gensee.vod.base";
	private static final String DEFAULT_BASE = "http://localhost:8080/vod";
	/** the one error code of this replacement: the recording could not be fetched */
	public static final int ERROR_FETCH = -1;

	private final OnDownloadListener listener;
	private final File folder;
	private final File listFile;
	private final List<VodDownLoadEntity> list = new ArrayList<>();
	private VodDownLoadEntity current;
	private boolean autoNext, startOne, released;

	private VodDownLoader(OnDownloadListener listener, File folder) {
		this.listener = listener;
		this.folder = folder;
		listFile = new File(folder, "downloads.list");
		folder.mkdirs();
		load();
		new Thread(this::work, "VodDownLoader").start();
	}

	/** @param folder where the recordings go; null for a folder in the app's files */
	public static VodDownLoader instance(Context context, OnDownloadListener listener, String folder) {
		return new VodDownLoader(listener,
				folder != null ? new File(folder) : new File(context.getFilesDir(), "vod"));
	}

	/** With it on, the next queued recording starts when one ends; else each download call starts one. */
	public synchronized void setAutoDownloadNext(boolean autoNext) {
		this.autoNext = autoNext;
		notifyAll();
	}

	public synchronized List<VodDownLoadEntity> getDownloadList() {
		return new ArrayList<>(list);
	}

	/** @return 5 for an empty id, 1 when it is queued or downloading already, else 0: queued */
	public synchronized int download(String downLoadId) {
		if (downLoadId == null || downLoadId.isEmpty()) {
			return 5;
		}
		startOne = true;
		notifyAll();
		VodDownLoadEntity entity = find(downLoadId);
		if (entity != null && (entity == current || entity.nStatus == VodDownLoadStatus.WAIT.getStatus())) {
			return 1;
		}
		if (entity == null) {
			entity = new VodDownLoadEntity(downLoadId);
			list.add(entity);
		}
		entity.nStatus = VodDownLoadStatus.WAIT.getStatus();
		entity.nPercent = 0;
		save();
		return 0;
	}

	public void stop(String downLoadId) {
		synchronized (this) {
			VodDownLoadEntity entity = find(downLoadId);
			if (entity == null || entity != current && entity.nStatus != VodDownLoadStatus.WAIT.getStatus()) {
				return;
			}
			entity.nStatus = VodDownLoadStatus.STOP.getStatus();
			save();
			if (entity == current) {
				// the worker reports the stop when it sees it
				current = null;
				return;
			}
		}
		report(l -> l.onDLStop(downLoadId));
	}

	/** Removes the entries and their files. */
	public synchronized void delete(List<String> downLoadIds) {
		for (String id : downLoadIds) {
			VodDownLoadEntity entity = find(id);
			if (entity != null) {
				list.remove(entity);
				if (entity == current) {
					current = null;
				}
				new File(folder, id).delete();
			}
		}
		save();
	}

	/** Ends the worker; the list keeps what was running for the next instance. */
	public synchronized void release() {
		released = true;
		current = null;
		notifyAll();
	}

	private void work() {
		while (true) {
			VodDownLoadEntity entity = null;
			synchronized (this) {
				while (!released && (entity = next()) == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (released) {
					return;
				}
				current = entity;
				startOne = false;
				entity.nStatus = VodDownLoadStatus.BEGIN.getStatus();
				save();
			}
			fetch(entity);
		}
	}

	private VodDownLoadEntity next() {
		if (current != null || !(autoNext || startOne)) {
			return null;
		}
		for (VodDownLoadEntity entity : list) {
			if (entity.nStatus == VodDownLoadStatus.WAIT.getStatus()) {
				return entity;
			}
		}
		return null;
	}

	private void fetch(VodDownLoadEntity entity) {
		String id = entity.downLoadId;
		File file = new File(folder, id);
		report(l -> l.onDLPrepare(id));
		boolean failed = false;
		try {
			URLConnection connection = new URL(System.getProperty(BASE_PROPERTY, DEFAULT_BASE) + "/" + id)
					.openConnection();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				synchronized (this) {
					entity.nLength = connection.getContentLengthLong();
					entity.nStatus = VodDownLoadStatus.START.getStatus();
					save();
				}
				report(l -> l.onDLStart(id));
				byte[] buffer = new byte[8192];
				long read = 0;
				int n;
				while (isCurrent(entity) && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					read += n;
					int percent = entity.nLength > 0 ? (int) (read * 100 / entity.nLength) : 0;
					if (percent != entity.nPercent) {
						entity.nPercent = percent;
						report(l -> l.onDLPosition(id, percent));
					}
				}
			}
		} catch (IOException e) {
			failed = true;
		}
		VodDownLoadStatus end;
		synchronized (this) {
			if (released) {
				return;
			}
			boolean stopped = current != entity;
			current = null;
			if (!list.contains(entity)) {
				file.delete();
				return;
			}
			if (stopped) {
				if (entity.nStatus != VodDownLoadStatus.STOP.getStatus()) {
					// queued again while it was stopping
					return;
				}
				end = VodDownLoadStatus.STOP;
			} else {
				end = failed ? VodDownLoadStatus.FAILED : VodDownLoadStatus.FINISH;
				entity.nStatus = end.getStatus();
				if (!failed) {
					entity.nPercent = 100;
				}
				save();
			}
		}
		if (end == VodDownLoadStatus.STOP) {
			report(l -> l.onDLStop(id));
		} else if (end == VodDownLoadStatus.FAILED) {
			report(l -> l.onDLError(id, ERROR_FETCH));
		} else {
			report(l -> l.onDLFinish(id, file.getPath()));
		}
	}

	/** Calls the listener unless released, so that no report follows release(). */
	private synchronized void report(Consumer<OnDownloadListener> call) {
		if (!released) {
			call.accept(listener);
		}
	}

	private synchronized boolean isCurrent(VodDownLoadEntity entity) {
		return current == entity;
	}

	private VodDownLoadEntity find(String downLoadId) {
		for (VodDownLoadEntity entity : list) {
			if (entity.downLoadId.equals(downLoadId)) {
				return entity;
			}
		}
		return null;
	}

	/** One line an entry: id, status, percent and length, tab-separated. */
	private void save() {
		List<String> lines = new ArrayList<>();
		for (VodDownLoadEntity entity : list) {
			lines.add(entity.downLoadId + "\t" + entity.nStatus + "\t" + entity.nPercent + "\t" + entity.nLength);
		}
		try {
			Files.write(listFile.toPath(), lines);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void load() {
		if (!listFile.exists()) {
			return;
		}
		try {
			for (String line : Files.readAllLines(listFile.toPath())) {
				String[] fields = line.split("\t");
				VodDownLoadEntity entity = new VodDownLoadEntity(fields[0]);
				entity.nStatus = Integer.parseInt(fields[1]);
				entity.nPercent = Integer.parseInt(fields[2]);
				entity.nLength = Long.parseLong(fields[3]);
				list.add(entity);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
