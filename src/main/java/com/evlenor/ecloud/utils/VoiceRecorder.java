package com.evlenor.ecloud.utils;

import android.media.MediaRecorder;
import android.os.Build;

import java.io.IOException;

public class VoiceRecorder {
    //音频存放路径
    private String outFilePath;

    //MediaRecorder类继承于Object，用于音频录制和视频录制
    private MediaRecorder recorder;

    //构造方法
    public VoiceRecorder(String outFilePath) {
        this.outFilePath = outFilePath;
    }

    /**
     * 开始测量
     */
    public void measureStart() throws IOException {

        //创建MediaRecorder对象
        recorder = new MediaRecorder();

        //设置音频数：1单声道，2：立体声
        recorder.setAudioChannels(1);

        //设置录制的音频采样率(每秒)
        recorder.setAudioSamplingRate(8000);

        //设置录制的音频编码比特率
        recorder.setAudioEncodingBitRate(8000);

        //AudioSource：音频采样来源（这里为麦克风）
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        //设置音频输出格式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // The container is AMR_NB from API 10 on and the platform default below that; the
            // encoder set next is AMR_NB either way.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        } else {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        }

        //设置音频的编码
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        //设置录制的音频的最大时长(单位毫秒)，一旦达到该时长则录制会自动结束
        recorder.setMaxDuration(60 * 1000);

        //设置音频输出路径
        recorder.setOutputFile(outFilePath);

        // prepare must come before start. If either fails, the recorder is released and the
        // caller gets an IOException, as nothing is being recorded.
        try {
            recorder.prepare();

            recorder.start();

        } catch (IllegalStateException e) {
            recorder.release();
            recorder = null;
            throw new IOException(e);
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            throw e;
        }
    }

    /**
     * 停止测量
     */
    public void measureStop() {
        //判断MediaRecorder是否有实例
        if (recorder != null) {
            // stop throws when it comes right after start, before any audio; that exception is
            // ignored, and the recorder is released either way. The field is not cleared
            // afterwards.
            try {
                //若有，则停止录制
                recorder.stop();

            } catch (Exception e) {

            }

            //并同时释放
            recorder.release();
        }
    }
}
