/*
 * Exercises voice recording and playback for the H5 pages: SoundRecording writes an .amr file into
 * the given folder through a MediaRecorder it wraps, then plays it through the H5VoiceHelper
 * singleton, whose playing state each test checks. Robolectric's shadow recorder exposes state,
 * output path and audio source, and the media info provider set in setUp gives every played file a
 * 1000 ms duration, so playback can end by itself once the main looper is advanced.
 */
package com.evlenor.ecloud.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;

import com.evlenor.ecloud.ec.brower.H5VoiceHelper;
import com.evlenor.ecloud.ec.brower.SoundRecording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * The H5 pages' voice: a recording into the given folder, played back and stopped through the
 * shared player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpH5VoiceTest {

    private File folder;

    @Before
    public void setUp() {
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "h5voice");
        // MediaInfo takes a duration and a preparation delay: every source lasts 1000 ms and is
        // prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void recordingIsMadeInTheFolderAndPlayedBack() {
        SoundRecording recording = new SoundRecording(folder.getPath());
        recording.startSoundRecording();
        File file = new File(recording.getSoundRecordingPath());
        assertEquals(folder, file.getParentFile());
        assertTrue(file.exists() && file.getName().endsWith(".amr"));
        // The platform recorder sits two levels down: SoundRecording's "recorder" field holds an
        // object whose own "recorder" field is the MediaRecorder whose shadow is read below.
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(recording, "recorder"), "recorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(file.getAbsolutePath(), shadow.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());

        recording.stopSoundRecording();
        // Stopping releases the recorder, not merely stopping it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        recording.startPlayVoice();
        assertTrue(H5VoiceHelper.getInstance().isPlaying());
        recording.stopPlayVoice();
        assertFalse(H5VoiceHelper.getInstance().isPlaying());
    }

    @Test
    public void playbackEndsByItselfAndAMissingFileDoesNotPlay() throws Exception {
        // The file only has to exist; its duration comes from the provider set in setUp.
        File voice = File.createTempFile("record", ".amr", RuntimeEnvironment.getApplication().getCacheDir());
        H5VoiceHelper player = H5VoiceHelper.getInstance();
        player.play(voice);
        assertTrue(player.isPlaying());
        // 1500 ms passes the 1000 ms duration, so the completion fires and the player reports it
        // is no longer playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(player.isPlaying());

        // This file is never created, so play must not start.
        player.play(new File(folder, "none.amr"));
        assertFalse(player.isPlaying());
    }
}
