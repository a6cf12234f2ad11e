package com.solvito.tiku.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {

	private static final String ACTION = "com.solvito.zaojia.tiku.action.";
	private static final String LOCAL = "/sdcard/lesson.mp3", STREAM = "http://localhost/lesson.mp3",
			SECURE = "https://localhost/lesson.mp3";
	private Application app;
	private ServiceController<MusicPlayService> controller;
	private MediaPlayer player;
	private ShadowMediaPlayer shadowPlayer;

	@Before
	public void setUp() {
		// the host's media engine: what it knows of the three paths
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LOCAL), new MediaInfo(10000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(20000, 100));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SECURE), new MediaInfo(20000, 100));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player = created;
			shadowPlayer = shadow;
		});
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildService(MusicPlayService.class).create();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent, "com.solvito.custom.permission");
		idle(Duration.ZERO);
	}

	private void play(String path) {
		send(new Intent(ACTION + "PLAY").putExtra("newmediapath", path));
	}

	private void seekTo(int progress) {
		send(new Intent(ACTION + "SEEKTO").putExtra("currentProgress", progress));
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if ((ACTION + action).equals(intent.getAction())) found.add(intent);
		}
		return found;
	}

	/** the host's engine reports how much of the stream is buffered */
	private void buffered(int percent) {
		MediaPlayer.OnBufferingUpdateListener listener = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
		listener.onBufferingUpdate(player, percent);
	}

	@Test
	public void playsALocalFileReportsProgressPausesResumesSeeksAndStops() throws Exception {
		play(LOCAL);
		assertTrue(player.isPlaying());
		idle(Duration.ofMillis(2500));
		for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(50)) {
			List<Intent> progress = sent("PLAY_UPDATE_PROGRESS");
			if (!progress.isEmpty() && progress.get(progress.size() - 1).getIntExtra("currentProgress", 0) >= 2500) break;
			if (System.currentTimeMillis() > end) fail("no progress reported as the position moved");
		}

		send(new Intent(ACTION + "PAUSE"));
		int position = player.getCurrentPosition();
		idle(Duration.ofSeconds(1));
		send(new Intent(ACTION + "PLAY").putExtra("newmedia", false));
		assertTrue(player.isPlaying());
		assertEquals(position, player.getCurrentPosition());

		seekTo(7000);
		assertEquals(7000, player.getCurrentPosition());
		seekTo(10000);
		assertEquals(7000, player.getCurrentPosition());

		send(new Intent(ACTION + "STOP"));
		assertEquals(State.STOPPED, shadowPlayer.getState());
		play("");
		assertEquals(State.IDLE, shadowPlayer.getState());
	}

	@Test
	public void streamsOnceReadySeeksWithinTheBufferedPartAndReportsTheEnd() {
		play(SECURE);
		assertEquals(State.PREPARING, shadowPlayer.getState());
		play(STREAM);
		assertEquals(State.PREPARING, shadowPlayer.getState());
		idle(Duration.ofMillis(100));
		assertTrue(player.isPlaying());
		Intent ready = sent("PLAY_STATE").get(0);
		assertEquals(1, ready.getIntExtra("playState", 0));
		assertEquals(20000, ready.getIntExtra("playduration", 0));

		buffered(30);
		assertEquals(30, sent("CURRENT_MUSIC_CHANGED").get(0).getIntExtra("secondaryProgress", 0));
		seekTo(5000);
		assertEquals(5000, player.getCurrentPosition());
		seekTo(7000);
		assertEquals(5000, player.getCurrentPosition());

		idle(Duration.ofSeconds(16));
		List<Intent> states = sent("PLAY_STATE");
		assertEquals(4, states.get(states.size() - 1).getIntExtra("playState", 0));
	}

	@Test
	public void analysisPlaybackStartsAtItsOffsetAndKeepsItsDuration() {
		send(new Intent(ACTION + "PLAY").putExtra("newmediapath", STREAM).putExtra("fromanaly", true)
				.putExtra("playduration", 8000).putExtra("playstartmills", 3000));
		idle(Duration.ofMillis(100));
		assertEquals(3000, player.getCurrentPosition());
		assertFalse(sent("PLAY_STATE").get(0).hasExtra("playduration"));

		// half of the 8 s after the 3 s offset is buffered
		buffered(50);
		seekTo(5000);
		assertEquals(5000, player.getCurrentPosition());
	}

	@Test
	public void stoppingTheServiceReleasesThePlayerAndEndsTheProgressThread() throws Exception {
		play(LOCAL);
		Thread progress = ReflectionHelpers.getField(controller.get(), "workThread");
		// destroyed while the thread sleeps between two reports
		for (long end = System.currentTimeMillis() + 5000; progress.getState() != Thread.State.TIMED_WAITING; Thread.sleep(1)) {
			if (System.currentTimeMillis() > end) fail("progress thread never reported");
		}
		send(new Intent(ACTION + "PLAY_STOP_SERVICE"));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		progress.join(5000);
		assertFalse(progress.isAlive());
		assertEquals(State.END, shadowPlayer.getState());
	}
}
