/*
 * Plays one voice clip at a time through a reusable MediaPlayer and keeps a frame animation in
 * step with it. play rewinds the previous clip's animation and prepares the new URI
 * asynchronously. onPrepared then starts playback, or, if the same path is already current, stops
 * and releases instead, so a second tap on a playing clip stops it. Completion, stop and that
 * toggle each release the player, rewind the animation to its first frame and clear currentUrl.
 */
package app.com.kk_patient.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;

/**
 * Voice player 语音播放器
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private MediaPlayer mediaPlayer;
    private AnimationDrawable animation;

    /**
     * Path from the latest play call, compared with currentUrl in onPrepared.
     */
    private String pendingUrl;
    /**
     * Path of the clip now playing; empty after stop or completion, null before the first play.
     */
    private String currentUrl;

    private Context context;

    public VoicePlayer(Context context) {
        this.context = context;
    }

    public void play(Uri audioUri, AnimationDrawable animation) {
        pendingUrl = audioUri.getPath();
        if (this.animation != null) {
            this.animation.selectDrawable(0);
            this.animation.stop();
        }

        this.animation = animation;

        // After a release the field is null, so a fresh player is made here.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            // reset lets one player take a new source; the listeners are set again on each call.
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(context, audioUri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // The failure handling is posted to the main thread: the animation is rewound and a
            // toast says the resource is missing.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (VoicePlayer.this.animation != null) {
                        VoicePlayer.this.animation.selectDrawable(0);
                        VoicePlayer.this.animation.stop();
                    }
                    Toast.makeText(context, "资源不存在！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Example: clip A is playing, so currentUrl is A. Tapping A again makes pendingUrl equal
        // currentUrl and playback ends; tapping B starts B and makes it current.
        if (pendingUrl.equals(currentUrl)) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            animation.selectDrawable(0);
            animation.stop();
            currentUrl = "";
        } else {
            mediaPlayer.start();
            currentUrl = pendingUrl;
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ignores a completion that arrives after the player was already released.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        animation.selectDrawable(0);
        animation.stop();
        currentUrl = "";
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animation != null) {
            animation.selectDrawable(0);
            animation.stop();
        }
        currentUrl = "";
    }

    /**
     * Returning false makes MediaPlayer call onCompletion, which releases the player and rewinds
     * the animation.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
