/*
 * Holds the WeChat Pay request fields; every field starts empty except appId and packageValue.
 */
package com.dalnoria.funpet.utils.payment

class WechatPayBean {

    var appId: String = "YOUR_WECHAT_APP_ID"

    var partnerId: String = ""

    var prepayId: String = ""

    var packageValue: String = "Sign=WXPay"

    var nonceStr: String = ""

    var timeStamp: String = ""

    var sign: String = ""

}
