package com.solvito.tiku.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.live.vod.VodDownEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveDownloadServiceTest {

	private static final String ACTION = "com.solvito.zaojia.tiku.live.vod.";
	private static final String PERMISSION = "com.solvito.custom.permission";
	private static final byte[] A = "first recording".getBytes(), B = "second recording".getBytes();
	/** "slow" sends half of its bytes, then waits for this */
	private final CountDownLatch rest = new CountDownLatch(1);
	private HttpServer server;
	private Application app;
	private DatabaseUtil db;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/vod/", exchange -> {
			String id = exchange.getRequestURI().getPath().substring(5);
			byte[] body = id.equals("a") ? A : id.equals("b") || id.equals("slow") ? B : null;
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body, 0, 4);
					out.flush();
					if (id.equals("slow")) rest.await();
					out.write(body, 4, body.length - 4);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			exchange.close();
		});
		server.start();
		System.setProperty("gensee.vod.base", "http://"
				+ server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/vod");
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseUtil(app);
		// the rows the recordings screen puts there
		for (String id : new String[] { "a", "b", "slow", "missing" }) {
			ContentValues row = new ContentValues();
			row.put("vodId", id);
			row.put("status", "");
			db.getWritableDatabase().insert("live_vod", null, row);
		}
	}

	@After
	public void tearDown() {
		rest.countDown();
		server.stop(0);
	}

	private void send(String action, String vodId) {
		send(new Intent(ACTION + action).putExtra("vodId", vodId));
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent, PERMISSION);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
		}
		fail("timed out");
	}

	private String status(String id) {
		return db.queryByVodId(id).status;
	}

	private List<Intent> notifications() {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if ((ACTION + "notifyWTKlist").equals(intent.getAction())) found.add(intent);
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	private List<VodDownEntity> lastList() {
		List<Intent> sent = notifications();
		return (List<VodDownEntity>) sent.get(sent.size() - 1).getSerializableExtra("vodentity");
	}

	@Test
	public void downloadsTwoInTurnAndBroadcastsEachChange() throws Exception {
		Robolectric.buildService(LiveDownloadService.class).create();
		send("add", "a");
		send("add", "b");
		waitFor(() -> "5".equals(status("a")) && "5".equals(status("b")));

		assertArrayEquals(A, Files.readAllBytes(new File(db.queryByVodId("a").localPath).toPath()));
		assertArrayEquals(B, Files.readAllBytes(new File(db.queryByVodId("b").localPath).toPath()));
		int index = -1;
		for (Intent intent : notifications()) {
			assertEquals(0, intent.getIntExtra("flag", -1));
			assertTrue(intent.getIntExtra("index", -1) > index);
			index = intent.getIntExtra("index", -1);
		}
		send("notifylist.service", null);
		List<VodDownEntity> list = lastList();
		assertEquals(2, list.size());
		assertEquals("b", list.get(1).getDownloadId);
		assertEquals(5, list.get(1).getnStatus);
		assertEquals(100, list.get(1).getnPercent);
		assertEquals(B.length, list.get(1).getnLength);
	}

	@Test
	public void stopBeginDeleteFailuresAndToasts() throws Exception {
		Robolectric.buildService(LiveDownloadService.class).create();
		send("add", "");
		assertEquals("传入参数为空", ShadowToast.getTextOfLatestToast());
		send("add", "slow");
		waitFor(() -> "1".equals(status("slow")));
		send("add", "slow");
		assertEquals("录制件已在下载队列中", ShadowToast.getTextOfLatestToast());

		send("stop", "slow");
		rest.countDown();
		waitFor(() -> "4".equals(status("slow")));
		send("begin", "slow");
		waitFor(() -> "5".equals(status("slow")));
		File file = new File(db.queryByVodId("slow").localPath);
		assertArrayEquals(B, Files.readAllBytes(file.toPath()));

		send(new Intent(ACTION + "delete").putStringArrayListExtra("vodlist", new ArrayList<>(Arrays.asList("slow"))));
		assertFalse(file.exists());
		assertTrue(lastList().isEmpty());

		send("add", "missing");
		waitFor(() -> "6".equals(status("missing")));
	}

	@Test
	public void aNewServiceResumesWhatWasRunningOrQueued() throws Exception {
		ServiceController<LiveDownloadService> first = Robolectric.buildService(LiveDownloadService.class).create();
		send("add", "slow");
		waitFor(() -> "1".equals(status("slow")));
		send("add", "a");
		first.destroy();

		rest.countDown();
		Robolectric.buildService(LiveDownloadService.class).create();
		waitFor(() -> "5".equals(status("slow")) && "5".equals(status("a")));
	}
}
