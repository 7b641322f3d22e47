/*
 * Binds each translation phrase to a grid cell whose colors and icon follow the fragment's current
 * pet type, and turns a tap into playback of that phrase's bundled sound. The adapter keeps no
 * selection of its own: it reads petType and selectIndex from the fragment, writes selectIndex on
 * tap, and redraws every cell so only the tapped one keeps the deeper background.
 */
package com.dalnoria.funpet.homepage.fragment

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.dalnoria.funpet.R
import com.dalnoria.funpet.utils.eventTranslateVoiceCat
import com.dalnoria.funpet.utils.eventTranslateVoiceDog
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.frament_translation.*

class TranslationAdapter(private val fragment: TranslationFragment, context: Context?, datas: MutableList<String>)
    : CommonAdapter<String>(context, R.layout.item_home_page_translation, datas) {
    override fun convert(holder: ViewHolder?, bean: String?, position: Int) {
        var view = holder!!.getView<View>(R.id.rl_item_root)
        // Any petType other than "choose_dog" gets the cat colors, and the selected cell gets the
        // deeper shade of its pet's pair.
        view.background = ContextCompat.getDrawable(fragment.context!!,
                if (fragment.petType == "choose_dog") {
                    if (position == fragment.selectIndex) {
                        R.drawable.corner_rasius_deep_blue_23dp
                    } else {
                        R.drawable.corner_rasius_blue_23dp
                    }
                } else {
                    if (position == fragment.selectIndex) {
                        R.drawable.corner_rasius_pink_23dp
                    } else {
                        R.drawable.corner_rasius_light_pink_23dp
                    }
                })
        holder.setText(R.id.tv_text, bean)
        holder.setImageResource(R.id.iv_icon, if (fragment.petType == "choose_dog") R.mipmap.dog_small else R.mipmap.icon_cat)
        view.setOnClickListener {
            if (fragment.petType == "choose_dog") {
                eventTranslateVoiceDog(position.toString())
            } else {
                eventTranslateVoiceCat(position.toString())
            }
            fragment.selectIndex = position
            var name = if (fragment.petType == "choose_dog") "dog" else "cat"
            fragment.tv_long_press_record_human_voice?.text = fragment.resources.getString(R.string.long_press_record_human_voice)
            // The sound path is built from the pet and the phrase text, so a dog cell reading
            // "hello" plays normal/dog/hello.mp3 from the app assets.
            fragment.audioPlayer.playAssetsAudio("normal/$name/${bean}.mp3", false)
            fragment.playAdPress()
            notifyDataSetChanged()
        }
    }
}
