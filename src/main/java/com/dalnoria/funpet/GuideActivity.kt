/*
 * Shows seven guide images one after another by cross-fading two stacked image views on each tap,
 * then saves the app version and moves on. initView loads the first two images, and each tap in
 * onClick calls showNextImg, which either runs the fade or, once index is past the last image,
 * leaves the screen. The fade's end listener advances index, loads the next image into the view
 * that just faded out and flips img1Shown, so the two views take turns in front.
 */
package com.dalnoria.funpet

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.showMainActivity
import com.dalnoria.funpet.utils.showPetChosenActivity
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : CommonActivity(), View.OnClickListener {


    // Position in imgs of the image loaded most recently; it ends one past the last entry after
    // every image has been shown.
    private var index: Int = 0
    private var imgs = mutableListOf<Int>()
    // True while img1 is the visible view; it flips at the end of each fade.
    private var img1Shown = true
    override fun initData() {

    }

    override fun isImmerse() = true

    override fun initView() {

        imgs.add(R.mipmap.guide1)
        imgs.add(R.mipmap.guide2)
        imgs.add(R.mipmap.guide3)
        imgs.add(R.mipmap.guide4)
        imgs.add(R.mipmap.guide5)
        imgs.add(R.mipmap.guide6)
        imgs.add(R.mipmap.guide7)

        img1.setOnClickListener(this)
        img2.setOnClickListener(this)

        // Post-increment: img1 gets imgs[0] and index becomes 1, so img2 holds imgs[1], the next
        // image to fade in.
        img1.setImageResource(imgs[index++])
        img2.setImageResource(imgs[index])

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img1, R.id.img2 -> {
                showNextImg()
            }
        }
    }

    private fun showNextImg() {
        // This runs on the tap after the last fade: with seven images, index is 7 after six fades.
        if (index > imgs.size - 1) {
            ShareUtils.putString(applicationContext,"app_version",AppUtils.getAppVersionName())
            // A user with no saved pet_type goes to the pet chooser; any other user goes to the
            // main screen.
            if (ShareUtils.getString(applicationContext,"pet_type","")==""){
                showPetChosenActivity(this)
            }else{
                showMainActivity(this)
            }
            finish()
            return
        }

        // Taps are blocked during the fade so a second tap can't start another animation and
        // advance index twice.
        img1.isEnabled=false
        img2.isEnabled=false

        // Cross-fade the two stacked images; img1Shown tells which one is currently visible
        var alpha1 = ObjectAnimator.ofFloat(img1, "alpha", if (img1Shown) 1f else 0f, if (img1Shown) 0f else 1f)
        var alpha2 = ObjectAnimator.ofFloat(img2, "alpha", if (img1Shown) 0f else 1f, if (img1Shown) 1f else 0f)
        var set = AnimatorSet()
        set.duration = 1000
        set.addListener(object :Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                index++
                if (img1Shown) {
                    // This loads the next image into the view that just went transparent; it is
                    // skipped once index reaches imgs.size, so the last image stays on screen.
                    if (index <= imgs.size - 1) {
                        img1.setImageResource(imgs[index])
                    }
                }else{
                    if (index <= imgs.size - 1) {
                        img2.setImageResource(imgs[index])
                    }
                }
                img1Shown = !img1Shown

                img1.isEnabled=true
                img2.isEnabled=true
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        set.playTogether(alpha1, alpha2)
        set.start()

    }

    override fun intiLayout() = R.layout.activity_guide
}
