/*
 * Samples the microphone at 8000 Hz as mono 16-bit PCM on a background thread and turns each
 * buffer read into a decibel-like value stored in noiseList. startRecordNoise raises the volatile
 * flag and launches the worker. stopRecordNoise only lowers the flag; the worker then finishes its
 * current read, stops and releases the recorder and nulls mAudioRecord. hasEnoughNoise reads a
 * snapshot of the collected values.
 */
package com.dalnoria.funpet.utils

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.util.Collections
import java.util.concurrent.Executors
import kotlin.math.log10

class AudioRecordUtils {
    val SAMPLE_RATE_IN_HZ = 8000
    val BUFFER_SIZE = AudioRecord.getMinBufferSize(
        SAMPLE_RATE_IN_HZ,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT
    )
    @Volatile
    var mAudioRecord: AudioRecord? = null

    @Volatile
    var isGetVoiceRunning = false

    /**
     * Written by the worker thread and read by hasEnoughNoise, hence the synchronized wrapper; it
     * is cleared at each new start.
     */
    var noiseList: MutableList<Double> = Collections.synchronizedList(mutableListOf<Double>())

    var realNoiseList = mutableListOf<Double>()

    /**
     * 开始录音计算分贝值
     */
    fun startRecordNoise() {
        // Only starts when no recorder exists or is starting, so a second call while recording is
        // ignored.
        if (mAudioRecord == null && !isGetVoiceRunning) {
            //将录音状态设置成正在录音状态
            isGetVoiceRunning = true

            getNoiseLevel()

        }
    }


    /**
     * 停止录音计算分贝
     */
    fun stopRecordNoise() {
        if (isGetVoiceRunning) {
            //将录音状态设置成未录音状态
            isGetVoiceRunning = false
        }


    }

    /**
     * 启动获取分贝进程
     */
    private fun getNoiseLevel() {
        Executors.newCachedThreadPool().execute {
            noiseList.clear()
            mAudioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                BUFFER_SIZE
            )


            mAudioRecord!!.startRecording()
            var db: Double
            val buffer = ShortArray(BUFFER_SIZE)
            var sumOfSquares = 0L
            var meanSquare = 0L
            while (isGetVoiceRunning) {
                sumOfSquares = 0L
                //readCount是AudioRecord读出来的数据的真实数量，一般都是跟buffer的数量一致
                //循环Buffer的每个值，用累加算法算出平方和，注意short取值[-32768,32767]
                val readCount = mAudioRecord!!.read(buffer, 0, BUFFER_SIZE)
                if (readCount > 0) {
                    for (i in 0 until readCount) {
                        // Short times Short yields Int in Kotlin, and the largest square, 32768
                        // squared, still fits an Int.
                        sumOfSquares += (buffer[i] * buffer[i]).toLong()
                    }
                    //除以数据量，得到平均值
                    meanSquare = sumOfSquares / readCount
                    // Example: samples of amplitude 1000 give a mean square of 1000000 and so 60
                    // dB; total silence gives log10(0), negative infinity, which never counts as
                    // loud.
                    db = 10 * log10(meanSquare.toDouble())
                    noiseList.add(db)
                    Logs.loge("DEBUG", "分贝值:" + db)
                }
            }
            mAudioRecord!!.stop()
            mAudioRecord!!.release()
            mAudioRecord = null
        }
    }

    fun hasEnoughNoise(): Boolean {
        var num = 0
        try {
            realNoiseList.clear()
            realNoiseList.addAll(noiseList)
            for (noise in realNoiseList) {
                if (noise > 60) {
                    num += 1
                }
            }
        } catch (e: Exception) {

        }
        // True only when at least three readings exceed 60; an exception leaves the count reached
        // so far.
        return num > 2
    }

}
