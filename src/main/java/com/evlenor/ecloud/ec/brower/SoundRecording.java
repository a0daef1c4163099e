/*
 * Records voice into a new temporary .amr file under a given directory and plays it back through
 * the shared H5VoiceHelper. Start recording before asking for the path or playing, since both rely
 * on the file made by startSoundRecording. A failed start leaves no file, so the path is null and
 * play does nothing.
 */
package com.evlenor.ecloud.ec.brower;

import com.evlenor.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Sound recording and play for H5 api
 *
 */
public class SoundRecording {
    private VoiceRecorder recorder = null;
    private File audioFile = null;
    private H5VoiceHelper voicePlayer;
    private String path;

    public SoundRecording(String Filepath) {
        path = Filepath;
        voicePlayer = H5VoiceHelper.getInstance();
    }

    public String getSoundRecordingPath() {
        return audioFile != null ? audioFile.getAbsolutePath() : null;
    }

    public void startSoundRecording() {

        // check or create directory
        File iRecAudioDir = new File(path);
        if (!iRecAudioDir.exists()) {
            iRecAudioDir.mkdirs();
        }

        try {
            // Each call makes a new, uniquely named file: "record", a generated number, then
            // ".amr".
            audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
        } catch (IOException e) {
            e.printStackTrace();
            audioFile = null;
        }

        // No recorder is started when no file exists, and no file is given out when the
        // recorder does not start.
        if (audioFile != null) {
            recorder = new VoiceRecorder(audioFile.getAbsolutePath());
            try {
                recorder.measureStart();
            } catch (IOException e) {
                e.printStackTrace();
                audioFile = null;
            }
        }
    }

    public void stopSoundRecording() {
        // Calling stop before any start does nothing, because no recorder exists yet.
        if (recorder != null)
            recorder.measureStop();
    }

    public void startPlayVoice() {
        if (audioFile != null)
            voicePlayer.play(audioFile.getAbsoluteFile());
    }

    public void stopPlayVoice() {
        voicePlayer.stop();
    }

}
