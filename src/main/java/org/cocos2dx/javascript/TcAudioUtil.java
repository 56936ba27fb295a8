/*
 * Plays one audio track at a time for the Cocos2d-x JavaScript side and calls back into JavaScript
 * when a track ends. play, pause, resume, setCurrentTime and stop only post work to a single
 * background HandlerThread created on first use, so all changes to the shared sPlayer happen in
 * call order on that thread. getCurrPos, getDuration and isPlaying instead read sPlayer directly
 * on the calling thread. The callback name given to play is kept in NextCallBack, and
 * notifyJsFinished evaluates it on the GL thread through Cocos2dxJavascriptJavaBridge when a track
 * completes.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.pp.sdk.PPLogUtil;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class TcAudioUtil {
    private static final String TAG = "pplog.TcAudioUtil";
    /**
     * sThread and sHandler are created together once and never replaced, so every posted task runs
     * on the same thread.
     */
    private static HandlerThread sThread;
    private static Handler sHandler;
    /**
     * The current player; it is null while a new track is being prepared, when nothing is loaded,
     * and after stop.
     */
    private static MediaPlayer sPlayer;
    private static volatile boolean sReleased;
    /**
     * Name of the JS function to call on completion; a null or empty callback passed to play
     * leaves the previous name in place.
     */
    private static String NextCallBack = "";

    /**
     * Synchronized so two first calls from different threads cannot start two threads; if starting
     * the thread throws, the error is logged and null may be returned, which every caller checks
     * before posting.
     */
    private static synchronized Handler getHandler() {
        try {
            if (null == sThread) {
                sThread = new HandlerThread("TcAudioThread");
                sThread.start();
                sHandler = new Handler(sThread.getLooper());
            }
        } catch (Exception ignored) {
            Log.e(TAG, "getHandler err:", ignored);
        }
        return sHandler;
    }

    /**
     * Prefers AppActivity._activity and falls back to Cocos2dxHelper.getActivity(); the context is
     * only needed to open assets, so null is tolerated for URLs and existing files.
     */
    private static Context getContext() {
        try {
            if (null != AppActivity._activity) {
                return AppActivity._activity;
            }
            return Cocos2dxHelper.getActivity();
        } catch (Exception ignored) {
            Log.e(TAG, "getContext err:", ignored);
        }
        return null;
    }

    public static void play(final String src, String callback) {
        try {
            PPLogUtil.i("play src="+src+","+callback);
            // The callback is recorded at once on the calling thread, before the playback task
            // runs, so it applies to whichever track completes next.
            if(null != callback && callback.length()>0)
                NextCallBack = callback;
            Handler handler = getHandler();
            if(null == handler)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        playInner(src);
                    } catch (Exception ignored) {
                        Log.e(TAG, "play run err:", ignored);
                    }
                }
            });
        } catch (Exception ignored) {
            Log.e(TAG, "play err:", ignored);
        }
    }

    /**
     * Builds and starts a new player before releasing the old one, so the previous track keeps
     * playing until the new one is ready; on any failure the new player is released and a non-null
     * old player is put back into sPlayer.
     */
    private static void playInner(String src) throws Exception {
        if (src == null || src.length() == 0) {
            return;
        }
        PPLogUtil.i("play playInner="+src);
        MediaPlayer old = sPlayer;
        // Cleared during preparation, so isPlaying, getCurrPos and getDuration called from other
        // threads report no player until the new one has started.
        sPlayer = null;
        sReleased = false;
        Context ctx = getContext();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Remote URLs go straight to the player; prepare() below is synchronous, so a slow
            // download holds up this handler thread and every task queued after it.
            if (src.startsWith("http://") || src.startsWith("https://")) {
                mp.setDataSource(src);
            } else {
                String localPath = src;
                if (localPath.startsWith("jsb://")) {
                    localPath = localPath.substring("jsb://".length());
                }
                while (localPath.startsWith("/") || localPath.startsWith("@")) {
                    localPath = localPath.substring(1);
                }
                if (localPath.startsWith("assets/")) {
                    localPath = localPath.substring("assets/".length());
                }

                // The file check uses the unmodified src, so an existing path such as
                // "/sdcard/a.mp3" plays from disk, and anything not found there is opened from the
                // APK assets under the normalised name.
                File file = new File(src);
                if (file.exists() && file.isFile()) {
                    mp.setDataSource(src);
                } else if (ctx != null) {
                    AssetFileDescriptor afd = ctx.getAssets().openFd(localPath);
                    try {
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    } finally {
                        // The descriptor is closed as soon as setDataSource returns or throws.
                        try { afd.close(); } catch (Exception ignored) { /* ignore */ }
                    }
                } else {
                    Log.e(TAG, "playInner no ctx for local:" + src);
                    mp.release();
                    // Without a context the assets cannot be read, so the old player is restored
                    // and keeps playing.
                    sPlayer = old;
                    return;
                }
            }

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        PPLogUtil.i("onCompletion -> cc.bblistenNext");
                        notifyJsFinished();
                    } catch (Exception ignored) {
                        Log.e(TAG, "onCompletion err:", ignored);
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener and no JS callback fires after an error.
                    Log.e(TAG, "onError what=" + what + " extra=" + extra);
                    return true;
                }
            });
            mp.prepare();
            mp.start();
            sPlayer = mp;
            releasePlayer(old);
            PPLogUtil.i("playInner started:" + src);
        } catch (Exception ignored) {
            Log.e(TAG, "playInner err:", ignored);
            try { mp.release(); } catch (Exception ignore3) { /* ignore */ }
             if (old != null) {
                 sPlayer = old;
             }
        }
    }

    //java 调 js
    private static void notifyJsFinished(){
        try {
            PPLogUtil.i("tcaudioUtil notifyJsFinished ");
            if(null == AppActivity._activity){
                Log.e(TAG, "notifyJsFinished: activity null");
                return;
            }
            if(null == NextCallBack || NextCallBack.length() < 1 ){
                return;
            }

            // Underscores are removed in a copy taken now, e.g. "bb_listen_Next" becomes
            // "bblistenNext" and the script becomes "cc.bblistenNext && cc.bblistenNext();", which
            // does nothing if that property is missing on cc. NextCallBack itself is not written
            // here, so a name stored by play on another thread is kept.
            final String callBack = NextCallBack.replace("_","");

            AppActivity._activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String evalStr = "cc." + callBack + " && " +
                                "cc." + callBack + "();";
                        PPLogUtil.i("tcaudioUtil notifyJsFinished str=" + evalStr);
                        Cocos2dxJavascriptJavaBridge.evalString(evalStr);
                    } catch (Exception e) {
                        Log.e(TAG, "evalString err:", e);
                    }
                }
            });
        }catch (Exception e){
            Log.e(TAG, "notifyJsFinished err:", e);
        }


    }

    public static void pause() {
        try {
            PPLogUtil.i("tcaudioUtil pause ");
            Handler h = getHandler();
            if(null == h)
                return;
            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Acts only on a player that is currently playing; pausing after stop or
                        // with no track loaded does nothing.
                        if (sPlayer != null && sPlayer.isPlaying()) {
                            sPlayer.pause();
                            PPLogUtil.i("paused");
                        }
                    } catch (Exception ignored) {
                        Log.e(TAG, "pause err:", ignored);
                    }
                }
            });
        } catch (Exception ignored) {
            Log.e(TAG, "pause post err:", ignored);
        }
    }

    public static void setCurrentTime(final int curr) {
        try {
            PPLogUtil.i("tcaudioUtil setCurrentTime :"+curr);
            Handler h = getHandler();
            if(null == h)
                return;
            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Seeks only while playing, so a position set while paused is dropped;
                        // curr is in seconds, e.g. 90 becomes seekTo(90000) milliseconds.
                        if (sPlayer != null && sPlayer.isPlaying()) {
                            sPlayer.seekTo(curr * 1000);
                            PPLogUtil.i("seekTo over");
                        }
                    } catch (Exception ignored) {
                        Log.e(TAG, "seekTo err:", ignored);
                    }
                }
            });
        } catch (Exception ignored) {
            Log.e(TAG, "seekTo post err:", ignored);
        }
    }

    public static int getCurrPos(){
        try {
            PPLogUtil.i("tcaudioUtil getCurrPos ");
            if(null != sPlayer) {
                // The position in milliseconds is cut to whole seconds, e.g. 125400 ms gives 125
                // seconds; -1 means no player or an error.
                return sPlayer.getCurrentPosition()/1000;
            }
        }catch (Exception ignored){
            Log.e(TAG, "getCurrPos   err:", ignored);
        }
        return -1;
    }

    public static int getDuration(){
        try {
            PPLogUtil.i("tcaudioUtil getDuration ");
            if(null != sPlayer) {
                // Returns MediaPlayer's duration in milliseconds, not seconds like getCurrPos; 0
                // means no player or an error.
                return sPlayer.getDuration();
            }
        }catch (Exception ignored){
            Log.e(TAG, "getCurr post err:", ignored);
        }
        return 0;
    }

    public static void resume() {
        try {
            PPLogUtil.i("tcaudioUtil resume ");
            Handler h = getHandler();
            if(null == h)
                return;

            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Restarts only a player that exists and is not playing; after stop
                        // sPlayer is null, so resume cannot bring back a stopped track.
                        if (sPlayer != null && !sPlayer.isPlaying()) {
                            sPlayer.start();
                            PPLogUtil.i("resumed");
                        }
                    } catch (Exception ignored) {
                        Log.e(TAG, "resume err:", ignored);
                    }
                }
            });
        } catch (Exception ignored) {
            Log.e(TAG, "resume post err:", ignored);
        }
    }

    public static void stop() {
        try {
            PPLogUtil.i("tcaudioUtil stop ");
            Handler h = getHandler();
            if(null == h)
                return;

            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The player is released completely, so sound only returns with a new play
                        // call.
                        releaseInner();
                    } catch (Exception ignored) {
                        Log.e(TAG, "stop err:", ignored);
                    }
                }
            });
        } catch (Exception ignored) {
            Log.e(TAG, "stop post err:", ignored);
        }
    }

    public static boolean isPlaying() {
        try {
            PPLogUtil.i("tcaudioUtil isPlaying? ");
            return sPlayer != null && sPlayer.isPlaying();
        } catch (Exception ignored) {
            Log.e(TAG, "isPlaying err:", ignored);
        }
        return false;
    }

    /**
     * Detaches sPlayer before releasing it, so later tasks on this thread see null rather than a
     * released player.
     */
    private static void releaseInner() {
        try {
            PPLogUtil.i("tcaudioUtil releaseInner ");
            sReleased = true;
            MediaPlayer old = sPlayer;
            sPlayer = null;
            releasePlayer(old);
        } catch (Exception ignored) {
            Log.e(TAG, "releaseInner err:", ignored);
        }
    }

    /**
     * Each step has its own try, so a player whose isPlaying or stop throws is still released;
     * listeners are removed first so a discarded player can no longer trigger notifyJsFinished.
     */
    private static void releasePlayer(MediaPlayer p) {
        try {
            PPLogUtil.i("tcaudioUtil releasePlayer ");
            if (p == null) {
                return;
            }
            try {
                p.setOnCompletionListener(null);
                p.setOnErrorListener(null);
            } catch (Exception ignored) { /* ignore */ }
            try {
                if (p.isPlaying()) {
                    p.stop();
                }
            } catch (Exception ignored) { /* ignore */ }
            try {
                p.release();
            } catch (Exception ignored) { /* ignore */ }
        } catch (Exception ignored) {
            Log.e(TAG, "releasePlayer err:", ignored);
        }
    }
}
