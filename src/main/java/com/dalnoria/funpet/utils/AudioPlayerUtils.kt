/*
 * Plays one audio clip at a time, from a bundled asset or a URL, through a single MediaPlayer that
 * is created lazily and dropped after each clip. Both play methods release a clip that is still
 * playing, prepare the player asynchronously and start it once it is prepared. When a clip
 * completes, releaseWithListener notifies the registered listener, clears currentPath and posts a
 * ShowAdEvent carrying the isTranslate flag on the default EventBus.
 */
package com.dalnoria.funpet.utils

import android.content.Context
import android.media.MediaPlayer
import com.dalnoria.funpet.R
import com.dalnoria.funpet.homepage.entity.ShowAdEvent
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.util.ArrayList
import java.util.Random

class AudioPlayerUtils(var context: Context) {
    private var mediaPlayer: MediaPlayer? = null
    private var onReleaseListener: OnReleaseListener? = null

    interface OnReleaseListener {
        fun onRelease()
    }

    private val catList = context.resources.getStringArray(R.array.translate_cat).toMutableList()
    private val dogList = context.resources.getStringArray(R.array.translate_dog).toMutableList()

    private var currentPath = ""

    /**
     * Any petType other than "choose_dog" picks the cat set, because until excludes the upper
     * bound: dogs use translate/dog/1.mp3 to 13.mp3 and cats use 1.mp3 to 11.mp3.
     */
    fun playRandomPetVoice(petType: String) {
        val list = ArrayList<String>()
        if (petType == "choose_dog") {
            for (i in 1 until 14) {
                list.add("translate/dog/${i}.mp3")
            }
        } else {
            for (i in 1 until 12) {
                list.add("translate/cat/${i}.mp3")
            }
        }
        val path = list[Random().nextInt(list.size)]
        playAssetsAudio(path, true)
    }

    /**
     * 播放assets下的音频文件
     */
    fun playAssetsAudio(path: String, isTranslate: Boolean) {
        if (isPlaying()) {
            release()
        }
        try {
            // After release() the field is null, so a fresh player is built; a player that exists
            // but is not playing, for example one still preparing, is reset instead so it can take
            // a new data source.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            } else {
                mediaPlayer?.reset()
            }
            val afd = context.assets.openFd(path)
            mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener {
                it.start()
            }
            mediaPlayer?.setOnCompletionListener {
                releaseWithListener(isTranslate)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 播放线上音频文件
     */
    fun playOnlineAudio(path: String, isTranslate: Boolean) {
        // Repeated calls with the same URL are ignored until that clip has finished and released
        // the player, which clears currentPath.
        if (currentPath == path) {
            return
        }
        currentPath = path
        if (isPlaying()) {
            release()
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            } else {
                mediaPlayer?.reset()
            }
            mediaPlayer?.setDataSource(path)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener {
                it.start()
            }
            mediaPlayer?.setOnCompletionListener {
                releaseWithListener(isTranslate)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Stops and frees the player without calling the listener or clearing currentPath, so a URL
     * ended this way still matches playOnlineAudio's same-path check.
     */
    fun release() {
        mediaPlayer?.let {
            it.stop()
            it.release()
            mediaPlayer = null
        }
    }

    fun releaseWithListener(isTranslate: Boolean) {
        releaseWithListener()
        EventBus.getDefault().post(ShowAdEvent(isTranslate))
    }

    /**
     * The listener runs before the player is stopped.
     */
    fun releaseWithListener() {
        onReleaseListener?.onRelease()
        currentPath = ""
        mediaPlayer?.let {
            it.stop()
            it.release()
            mediaPlayer = null
        }
    }

    fun setOnReleaseListener(listener: OnReleaseListener) {
        onReleaseListener = listener;
    }

    /**
     * 是否在播放中
     */
    private fun isPlaying(): Boolean {
        return mediaPlayer?.isPlaying ?: false
    }
}
