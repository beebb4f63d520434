/*
 * Plays one audio source at a time through a single static MediaPlayer that every caller shares,
 * with sUrl recording which source it holds. play(url) swaps in a new player only when the URL
 * changes, and playback starts once asynchronous preparation finishes. While playing, a background
 * thread posts progress events every 200 ms and BluetoothHeadsetUtil.stopMic has been called.
 * Pausing, stopping, completing or releasing undoes both through stopUpdating. The getters take a
 * URL, so a caller only sees length, position and state for the source it asked about.
 */
package com.pelledor.taidiassistant.Util;

import android.media.MediaPlayer;
import android.net.Uri;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Event.ShowToastEvent;
import com.pelledor.taidiassistant.Event.UpdateMusicProgressEvent;
import com.pelledor.taidiassistant.Speech.BluetoothHeadsetUtil;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class MediaUtil {
    private static MediaPlayer sPlayer;
    /**
     * An empty string means no player is loaded. release() resets sUrl to it, so a later play(url)
     * with a real URL builds a fresh player.
     */
    private static String sUrl = "";
    private static Thread sUpdateThread;

    /**
     * Returns false when setDataSource throws IOException. A repeat call with the current URL does
     * nothing and returns true without resuming; use play() to resume.
     */
    public static boolean play(String url) {
        boolean result = true;
        if (!sUrl.equals(url)) {
            release();
            sUrl = url;
            sPlayer = new MediaPlayer();
            try {
                sPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        boolean result = true;
                        LogUtil.e("what: %s, extra: %s", what, extra);
                        // For the pair what=261, extra=-1003 a toast is posted and true is
                        // returned. Any other pair returns false, which lets MediaPlayer go on to
                        // call the completion listener.
                        if (what == 261 && extra == -1003) {
                            EventBus.getDefault().post(ShowToastEvent.getInstance("很抱歉，该音乐链接已失效"));
                        } else
                            result = false;
                        return result;
                    }
                });
                sPlayer.setDataSource(Configs.APP_CONTEXT, Uri.parse(url));
                sPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        // Starts as soon as preparation finishes, so a single play(url) both loads
                        // and starts the source.
                        play();
                    }
                });
                sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the natural end the progress thread stops, but the player and sUrl
                        // stay, so restart() can replay the same source.
                        stopUpdating();
                    }
                });
                // Returns at once; playback begins in onPrepared above.
                sPlayer.prepareAsync();
            } catch (IOException e) {
                LogUtil.e("Wrong music url! url: %s", url);
                result = false;
                // Frees the broken player and clears sUrl, so calling again with this URL retries.
                release();
            }
        }
        return result;
    }

    public static void play() {
        if(sPlayer != null)
            sPlayer.start();
        // The mic and the progress updates switch over only if the player is actually playing
        // after start.
        if(sPlayer != null && sPlayer.isPlaying()) {
            BluetoothHeadsetUtil.stopMic();
            startUpdating();
        }
    }

    public static void seekTo(int msec) {
        sPlayer.seekTo(msec);
    }

    public static void stop() {
        // Does nothing while paused, because a paused player is not playing and is kept; release()
        // drops it in any state.
        if(isPlaying()) {
            sPlayer.stop();
            stopUpdating();
            release();
        }
    }

    public static void pause() {
        if(sPlayer != null)
            sPlayer.pause();
        stopUpdating();
    }

    public static void restart() {
        sPlayer.seekTo(0);
        sPlayer.start();
        if(sPlayer.isPlaying()) {
            BluetoothHeadsetUtil.stopMic();
            startUpdating();
        }
    }

    public static void release() {
        stopUpdating();
        if(sPlayer != null) {
            try {
                sPlayer.stop();
            } catch (IllegalStateException ignored) {
                // stop() throws while the player is still preparing, before it has a source, or
                // after an error; release() below frees it in any state.
            }
            sPlayer.release();
            sPlayer = null;
            sUrl = "";
        }
    }

    public static int getLength(String url) {
        return url.equals(sUrl) ? sPlayer.getDuration() : -1;
    }

    public static int getProgress(String url) {
        // A different URL, or a negative position, gives 0.
        return url.equals(sUrl) && sPlayer.getCurrentPosition() >= 0 ? sPlayer.getCurrentPosition() : 0;
    }

    public static boolean isPlaying(String url) {
        return url.equals(sUrl) && sPlayer != null ? sPlayer.isPlaying() : false;
    }

    public static boolean isPlaying() {
        return sPlayer != null ? sPlayer.isPlaying() : false;
    }

    private static void startUpdating() {
        // The null check keeps at most one updater running when play() is called repeatedly.
        if(sUpdateThread == null) {
            sUpdateThread = new UpdateThread();
            sUpdateThread.start();
        }
    }

    private static void stopUpdating() {
        if(sUpdateThread != null) {
            // Called only while an updater exists, so startMic pairs with the stopMic call made
            // when updates began.
            BluetoothHeadsetUtil.startMic();
            sUpdateThread.interrupt();
            sUpdateThread = null;
        }
    }

    private static class UpdateThread extends Thread {
        @Override
        public void run() {
            LogUtil.w("Song progress: starting updating");
            while(true) {
                EventBus.getDefault().post(UpdateMusicProgressEvent.getInstance());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // Posts one last event after the interrupt, so listeners see the final
                    // position before updates end.
                    EventBus.getDefault().post(UpdateMusicProgressEvent.getInstance());
                    LogUtil.w("Song progress: stop updating");
                    return;
                }
            }
        }
    }
}
