/*
 * Holds one sticker group with its stickers and two prices, and turns the prices and the purchased
 * flag into display text. Purchase status always wins over any price.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel
import com.dalnoria.funpet.utils.AppUtil

class StickerGroupBean:BaseModel() {
    var id=0
    var icon_url=""
    var title=""
    var stickers= mutableListOf<StickerBean>()
    var amount:Long=0//现价
    var original_amount:Long=0//原价
    var revised:Boolean=false//true:已购买

    /**
     * Free only when both amounts are zero. An original of 0 with a nonzero current amount is not
     * free.
     */
    fun isFree()= original_amount==0L && original_amount==amount

    /**
     * True for a paid group cut to zero, e.g. original 600 and amount 0.
     */
    fun isNeedPayFree()=original_amount!=0L && amount==0L

    /**
     * Non-empty only for an unpurchased group with nonzero original and current amounts. For
     * example, original 600 and amount 300 gives ¥ plus AppUtil's conversion of 600.
     */
    fun getOriginalAmountText():String{
        if (revised){
            return ""
        }
        if (original_amount==0L){
            return  ""
        }else{
          return  if (amount==0L) "" else "¥" + AppUtil.convertIntAmount(original_amount)
        }
    }

    fun getAmountText():String{
        if (revised){
            return "已购买"
        }

        if (original_amount==0L){
            return if (amount==0L) "免费" else "¥" + AppUtil.convertIntAmount(amount)
        }
        if (amount==0L){
            return "免费"
        }else
        {
            return "¥" + AppUtil.convertIntAmount(amount)
        }
    }
}
