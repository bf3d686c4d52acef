/*
 * Records microphone audio to a timestamped AMR-WB file in the voice folder through one shared
 * instance. Callers call startRecording to configure and prepare, then startTimer to begin capture
 * and progress reports. They finish with stopRecording, which stops, releases and reads the clip
 * length, or with cancelRecording, which also deletes the file. While recording, a worker thread
 * posts elapsed seconds and a 0 to 4 loudness level to the main thread every 100 ms, for up to 60
 * seconds. getFile and getDurationSeconds expose the last take.
 */
package app.com.kk_patient.util;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.com.kk_patient.AppConfig;

import java.io.File;
import java.io.IOException;

/**
 * Voice recorder
 */
public class VoiceRecorder {
    private MediaRecorder mediaRecorder;
    /**
     * Loop flag for the progress thread: set by startTimer, cleared by stop and cancel.
     */
    private boolean recording;
    /**
     * Bound to the main looper, so progress callbacks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordProgressListener progressListener;
    /**
     * Length of the last stopped clip in whole seconds, capped at 59; it keeps its old value when
     * the length can't be read.
     */
    private int durationSeconds;
    private int elapsedSeconds;
    private Uri uri;
    private File file;
    private static VoiceRecorder instance;

    private VoiceRecorder() {
    }

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            synchronized (VoiceRecorder.class) {
                if (instance == null) {
                    instance = new VoiceRecorder();
                }
            }
        }
        return instance;
    }

    public void setProgressListener(OnRecordProgressListener listener) {
        this.progressListener = listener;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public File getFile() {
        return file;
    }

    public void startRecording() {
        // stopRecording and cancelRecording release and null the recorder, so each take normally
        // gets a fresh one.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);

        File recordPath = new File(AppConfig.voiceDir);
        if (!recordPath.exists()) {
            recordPath.mkdirs();
        }
        // The name is the start time in milliseconds plus .amr; uri keeps the same path for the
        // length read in stopRecording.
        file = new File(recordPath, System.currentTimeMillis() + ".amr");
        uri = Uri.fromFile(file);

        mediaRecorder.setOutputFile(file.getPath());

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must follow startRecording, since it starts the recorder prepared there.
     */
    public void startTimer() {
        try {
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            // prepare failed in startRecording, so nothing is recorded; stop and cancel still work.
            return;
        }
        recording = true;
        Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                // startTime is taken when the worker thread runs, so elapsed time counts from
                // there.
                final long startTime = System.currentTimeMillis();
                while (recording) {
                    long currentTime = System.currentTimeMillis();
                    int elapsed = (int) ((currentTime - startTime) / 1000);
                    // Reports end once 60 whole seconds have passed (60 > 59); the recorder itself
                    // keeps running until stopped or cancelled.
                    if (elapsed > 59) {
                        break;
                    }
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Recomputed when the post runs on the main thread, so it can
                                // trail the loop's own value by the queue delay.
                                elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
                                if (progressListener != null) {
                                    progressListener.onProgress(elapsedSeconds, getAmplitudeLevel());
                                }
                            }
                        });
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(progressTask).start();
    }

    /**
     * Needs the recorder from startRecording; it is released and set to null here.
     */
    public void stopRecording() {
        recording = false;
        try {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            // stop throws a RuntimeException when no valid audio was captured; the exception is
            // logged and release still runs.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            DebugLog.log("RuntimeException", Log.getStackTraceString(e) + "2");
        }
        mediaRecorder.release();
        mediaRecorder = null;
        // The clip length is read back from the written file.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(uri.getPath());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                parseDuration(duration);
            }
        } catch (RuntimeException e) {
            // An empty file (button released at once) cannot be read; the caller cancels it.
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no recorder, only the file from the last startRecording is deleted.
     */
    public void cancelRecording() {
        if (mediaRecorder != null) {
            recording = false;
            try {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.stop();
            } catch (RuntimeException e) {
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (file.exists()) {
            file.delete();
        }
    }

    private void parseDuration(String duration) {
        // Metadata gives milliseconds: "12345" becomes 12 seconds, and anything over 59 is capped
        // at 59.
        int seconds = Integer.parseInt(duration) / 1000;
        durationSeconds = seconds > 59 ? 59 : seconds;
    }

    public int getAmplitudeLevel() {
        // getMaxAmplitude gives the peak since its previous call, 0 to 32767, so the level runs 0
        // to 4: for example 20000 * 4 / 32767 = 2. The result is 0 once the recorder is released.
        return mediaRecorder == null ? 0 : mediaRecorder.getMaxAmplitude() * 4 / 32767;
    }

    /**
     * Receives elapsed seconds and the 0 to 4 level on the main thread.
     */
    public interface OnRecordProgressListener {
        void onProgress(int seconds, int level);
    }
}
