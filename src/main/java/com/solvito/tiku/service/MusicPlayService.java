/*
 * Plays one audio file or stream at a time with a MediaPlayer, driven entirely by broadcasts that
 * require the custom permission. A PLAY broadcast sets the path and, in the "fromanaly" case, a
 * given duration and start offset; play then either resumes a paused player or resets and prepares
 * the source. Player callbacks report readiness, buffering percent and completion as broadcasts. A
 * worker thread broadcasts the position every second while playing and otherwise waits on its own
 * monitor, which play, seekTo, onPrepared and onDestroy notify. onDestroy stops the thread and
 * waits for it before releasing the player.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class MusicPlayService extends Service {

  /**
   * Latest buffering percent, 0 to 100, set by the buffering listener and used by seekTo to cap
   * how far a stream can be sought.
   */
  private int currentPercent = 0;
  private InnerReceiver receiver;
  private MediaPlayer player;
  private boolean isPause;
  private String currentPath = "";
  private volatile boolean isLooper, needUpdate;
  private Thread workThread;
  private int totalDuration = 0;
  /**
   * When true, totalDuration and startMills come from the PLAY intent rather than the player, and
   * preparing seeks to startMills before starting.
   */
  private boolean isFromAnaly = false;
  private int startMills = 0;

  public void play(boolean isNewMediaFile) {

    // Resuming applies only when paused and the same file is requested. After stop() isPause is
    // false, so even a same-file PLAY resets and prepares the path again.
    if (isPause && !isNewMediaFile) {
      player.start();
    } else {
      try {
        player.reset();
        if (currentPath.equals("")) {
          // An empty path returns right after the reset, leaving isPause unchanged and the worker
          // not notified.
          return;
        }

        currentPercent = 0;
        player.setDataSource(currentPath);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // http and https paths are prepared asynchronously and started in onPrepared; local files
        // are prepared and started at once.
        if (currentPath.contains("http")) {
          player.prepareAsync();
        } else {
          player.prepare();
          player.start();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    isPause = false;

    // Notifying wakes the worker so position broadcasts resume. For a stream still preparing, the
    // worker finds the player not playing and waits again until onPrepared notifies it.
    synchronized (workThread) {
      try {
        workThread.notify();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public void pause() {
    // Pause is recorded only if the player is actually playing, so pausing a stopped or preparing
    // player leaves isPause false.
    if (player.isPlaying()) {

      player.pause();
      isPause = true;

    }

  }

  public void stop() {
    player.stop();
    isPause = false;
  }

  public void seekTo(int progress) {
    // only allow seeking within the part that has been buffered
    int bufferedLimit = totalDuration * currentPercent / 100;
    int totalLength = totalDuration;
    // In the fromanaly case the length includes the start offset: with totalDuration 60000,
    // startMills 10000 and 50 percent buffered, the length is 70000 and the limit 35000.
    if (isFromAnaly) {
      bufferedLimit = (totalDuration + startMills) * currentPercent / 100;
      totalLength = totalDuration + startMills;
    }

    // Local files are fully available, so the limit becomes the whole length.
    if (!currentPath.contains("http")) {
      bufferedLimit = totalLength;
    }
    // A target must be non-negative and below both the length and the limit. For example, with
    // totalDuration 60000 at 40 percent buffered the limit is 24000, so a seek to 20000 goes
    // through and one to 30000 is ignored.
    if (progress >= 0 && progress < totalLength && progress < bufferedLimit) {
      player.seekTo(progress);
      // A seek while paused also restarts playback and wakes the worker.
      if (isPause) {
        player.start();
        isPause = false;

        synchronized (workThread) {
          try {
            workThread.notify();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    isPause = false;
    player = new MediaPlayer();

    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

      @Override
      public void onCompletion(MediaPlayer mp) {
        Intent intentSendPlayState = new Intent(
            "com.solvito.zaojia.tiku.action.PLAY_STATE");
        intentSendPlayState.putExtra("playState", 4);
        sendBroadcast(intentSendPlayState);
      }

    });

    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
          case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
          case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            break;
        }
        // Returning false makes MediaPlayer call the completion listener, so errors also broadcast
        // play state 4.
        return false;
      }
    });
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

      @Override
      public void onPrepared(MediaPlayer mp) {

        // In the fromanaly case the duration already came from the intent, so only the start
        // offset is applied and no duration is broadcast.
        if (isFromAnaly) {
          player.seekTo(startMills);
        } else {
          totalDuration = player.getDuration();
        }
        player.start();

        synchronized (workThread) {
          try {
            workThread.notify();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        Intent intentSendPlayState = new Intent(
            "com.solvito.zaojia.tiku.action.PLAY_STATE");
        intentSendPlayState.putExtra("playState", 1);
        if (!isFromAnaly) {
          intentSendPlayState.putExtra("playduration", totalDuration);
        }
        sendBroadcast(intentSendPlayState);

      }
    });
    player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

      @Override
      public void onBufferingUpdate(MediaPlayer mp, int percent) {
        currentPercent = percent;

        Intent intent = new Intent("com.solvito.zaojia.tiku.action.CURRENT_MUSIC_CHANGED");
        intent.putExtra("secondaryProgress", percent);

        sendBroadcast(intent);
      }
    });

    needUpdate = true;

    isLooper = true;
    // reports the play position every second while playing, otherwise waits to be notified
    workThread = new Thread() {
      @Override
      public void run() {
        while (isLooper) {
          // The position is sent about once per second. Clearing needUpdate stops these broadcasts
          // for good, since only onCreate sets it true.
          while (needUpdate && player.isPlaying()) {
            Intent intent = new Intent(
                "com.solvito.zaojia.tiku.action.PLAY_UPDATE_PROGRESS");

            intent.putExtra("currentProgress", player.getCurrentPosition());

            sendBroadcast(intent);

            try {
              sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          // Inside run, "this" is workThread, so this is the same monitor the notify calls use; the
          // state is checked under it, so a notify sent before the wait is not lost.
          synchronized (this) {
            try {
              if (isLooper && !(needUpdate && player.isPlaying())) wait();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      }
    };
    workThread.start();

    receiver = new InnerReceiver();
    IntentFilter filter = new IntentFilter();

    filter.addAction("com.solvito.zaojia.tiku.action.PAUSE");
    filter.addAction("com.solvito.zaojia.tiku.action.STOP");
    filter.addAction("com.solvito.zaojia.tiku.action.PLAY");
    filter.addAction("com.solvito.zaojia.tiku.action.SEEKTO");
    filter.addAction("com.solvito.zaojia.tiku.action.PLAY_STOP_SERVICE");
    filter.addAction("com.solvito.zaojia.tiku.action.ACTIVITY_STARTED");
    filter.addAction("com.solvito.zaojia.tiku.action.ACTIVITY_STOP");

    registerReceiver(receiver, filter,
        "com.solvito.custom.permission", null);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Flags are cleared before the notify so the woken thread leaves its loop; the interrupt cuts
    // its sleep short, and the player is released only once the thread has ended.
    isLooper = false;
    needUpdate = false;
    isPause = false;
    synchronized (workThread) {
      try {
        workThread.notify();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    workThread.interrupt();
    try {
      workThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // Releasing after the join ensures the worker never calls isPlaying or getCurrentPosition on a
    // released player.
    player.release();
    unregisterReceiver(receiver);

  }

  private class InnerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.solvito.zaojia.tiku.action.PLAY".equals(action)) {
        // "newmedia" defaults to true, so a PLAY without it is treated as a new file and resets
        // the player.
        boolean newMediaFile = intent.getBooleanExtra("newmedia", true);

        if (newMediaFile) {
          player.reset();
        }

        if (newMediaFile) {
          currentPath = intent.getStringExtra("newmediapath");
          isFromAnaly = intent.getBooleanExtra("fromanaly", false);
          if (isFromAnaly) {
            currentPath = intent.getStringExtra("newmediapath");
            totalDuration = intent.getIntExtra("playduration", 0);
            startMills = intent.getIntExtra("playstartmills", 0);
          }
        }
        play(newMediaFile);

      } else if ("com.solvito.zaojia.tiku.action.PAUSE".equals(action)) {
        pause();
      } else if ("com.solvito.zaojia.tiku.action.STOP".equals(action)) {
        stop();
      } else if ("com.solvito.zaojia.tiku.action.SEEKTO".equals(action)) {
        int progress = intent.getIntExtra("currentProgress", 0);
        seekTo(progress);
      } else if ("com.solvito.zaojia.tiku.action.PLAY_STOP_SERVICE".equals(action)) {
        // needUpdate is cleared before stopSelf so the worker stops broadcasting positions at
        // once; onDestroy then ends the thread.
        needUpdate = false;
        stopSelf();
      }

    }

  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

}
