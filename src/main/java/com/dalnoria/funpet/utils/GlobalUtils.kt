/*
 * Records user actions as analytics events in two ways: through TCAgent with a fixed Chinese event
 * name and an optional label, or as JSON payloads sent to the app's own logging endpoint through
 * RequestHelper.logEvent. Each public event function is a thin wrapper that fixes the event name,
 * and often the label, so call sites pass only the variable part. The private onEvent overloads
 * all report against App.instance, so the application object must exist before any event fires.
 * The log functions build a map, serialize it with fastjson and pass empty callbacks.
 */
package com.dalnoria.funpet.utils

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.google.gson.JsonObject
import com.dalnoria.funpet.App
import com.dalnoria.funpet.net.RequestHelper
import com.tendcloud.tenddata.TCAgent

/**
 *  统计api
 */
private fun onEvent(eventName: String, label: String, map: Map<String, String>) {
    Logs.loge("DEBUG", eventName)
    TCAgent.onEvent(App.instance, eventName, label, map)
}

private fun onEvent(eventName: String) {
    Logs.loge("DEBUG", eventName)
    TCAgent.onEvent(App.instance, eventName)
}

/**
 * Unlike the other two overloads, this one reports without writing a debug log line first.
 */
private fun onEvent(eventName: String, label: String) {
    TCAgent.onEvent(App.instance, eventName, label)
}

// 选择宠物类别
fun eventEnterChoose(type:String){
    onEvent("选择宠物类别",type)
}

// 翻译器Banner点击
fun eventTranslateBanner(url:String){
    onEvent("Banner点击",url)
}

// 底部Tab翻译器的点击
fun eventTabTranslate(){
    // All the bottom-tab functions share the event name "底部tab点击" and differ only in label, so tab
    // clicks are grouped under one event and split by label.
    onEvent("底部tab点击","翻译器")
}

// 底部Tab萌哒的点击
fun eventTabCommunity(){
    onEvent("底部tab点击","萌哒")
}

// 查看全部贴纸
fun eventStickerAll(){
    onEvent("查看全部贴纸")
}

// 点击切换猫语按钮
fun eventTranslateSwitchCat(){
    onEvent("切换猫狗语按钮点击","切换猫语")
}

// 点击切换狗语按钮
fun eventTranslateSwitchDog(){
    onEvent("切换猫狗语按钮点击","切换狗语")
}

// 人语翻猫语
fun eventTranslateHumanCat(){
    onEvent("翻译","人语翻猫语")
}

// 人语翻狗语
fun eventTranslateHumanDog(){
    onEvent("翻译","人语翻狗语")
}

// 猫语翻人语
fun eventTranslateCatHuman(){
    onEvent("翻译","猫语翻人语")
}

// 狗语翻人语
fun eventTranslateDogHuman(){
    onEvent("翻译","狗语翻人语")
}

// 惠省钱点击
fun eventHui(){
    // Event name and label are the same string here.
    onEvent("惠省钱","惠省钱")
}

// 狗的叫声
fun eventTranslateVoiceDog(index: String){
    onEvent("狗的叫声",index)
}

// 猫的叫声
fun eventTranslateVoiceCat(index: String){
    onEvent("猫的叫声",index)
}

// 查看单张贴纸
fun eventStickerView(source:String){
    onEvent("查看单张贴纸",source)
}

// 使用单张贴纸
fun eventStickerUse(source: String){
    onEvent("使用单张贴纸",source)
}

// 查看单张照片
fun eventPhotoView(source:String){
    onEvent("查看单张照片 ",source)
}

// 查看全部照片
fun eventPhotoAll(){
    onEvent("查看全部照片")
}

// 直接分享照片
fun eventPhotoShare(){
    onEvent("直接分享照片")
}

// 直接分享照片成功
fun eventPhotoShareSuccess(target:String){
    onEvent("直接分享成功",target)
}

// 百宝箱index点击
fun eventChestService(index:String){
    onEvent("百宝箱index",index)
}

// 百科标签点击
fun eventChestWiki(tag:String){
    onEvent("百科标签",tag)
}

// 百科文章查看
fun eventChestWikiView(tag: String){
    onEvent("百科文章", tag)
}

// 点击编辑照片
fun eventPhotoEdit(){
    onEvent("点击编辑照片")
}

// 点击消息
fun eventMessage(){
    onEvent("点击消息")
}

// 编辑后保存照片
fun eventEditSave(){
    onEvent("编辑后保存照片")
}

// 编辑后分享照片
fun eventEditShare(){
    onEvent("编辑后分享照片")
}

// 编辑后分享成功回调
fun eventPhotoEditShareSuccess(target:String){
    onEvent("编辑后分享成功",target)
}

// 点击贴纸demo标签
fun eventCommunityStickerDemo(){
    onEvent("点击贴纸demo标签")
}

// 点击好物标签
fun eventCommunityGoods(){
    onEvent("点击好物标签")
}

// 点击社区标签
fun eventCommunityCommunity(){
    onEvent("点击社区标签")
}

// 查看文章
fun eventCommunityGoodsView(){
    onEvent("查看文章")
}

// 按钮发帖
fun eventTabPost(){
    onEvent("按钮发帖")
}

// 帖子编辑界面进入
fun eventTabPostEdit(){
    onEvent("进入帖子编辑界面")
}

// 按钮发帖成功
fun eventTabPostSuccess(){
    onEvent("按钮发帖成功")
}

// 贴纸发帖
fun eventStickerPostEdit(){
    onEvent("贴纸发帖")
}

// 贴纸发帖成功
fun eventStickerPostSuccess(){
    onEvent("贴纸发帖成功")
}

// 相册发帖
fun eventPhotoPostEdit(){
    onEvent("相册发帖")
}

// 相册发帖成功
fun eventPhotoPostSuccess(){
    onEvent("相册发帖成功")
}

// 发帖编辑放弃
fun eventPostAbandon(){
    onEvent("放弃编辑")
}

// 发帖成功后分享
fun eventPostNewShareSuccess(target:String){
    onEvent("发帖成功后分享",target)
}

// 分享帖子
fun eventPostShareSuccess(target:String){
    onEvent("分享帖子",target)
}

// 查看帖子
fun eventPostView(){
    onEvent("查看帖子")
}

// 帖子点赞
fun eventPostLike(){
    onEvent("点赞")
}

// 消息Tab查看
// 底部Tab消息
fun eventTabMessage(){
    onEvent("底部tab点击","消息")
}

// 百宝箱Tab查看
// 底部Tab百宝箱
fun eventTabTreasureBox(){
    onEvent("底部tab点击","百宝箱")
}

// 我Tab查看
// 底部Tab我
fun eventTabMember(){
    onEvent("底部tab点击","我")
}

// 登录成功
fun eventLoginSuccess(){
    // Unlike the other events, this one uses an English event name.
    onEvent("login_success")
}

fun eventH5Wechat(){
    onEvent("打开微信")
}

fun eventH5Clipboard(target:String){
    onEvent("h5访问剪贴板",target)
}

// 以下是log接口
// log
// 点击贴纸/贴纸发帖
fun eventLogSticker(activity: Activity, id:Int, from:String){
    // The key "id" holds a single integer, so id 5 from "home" sends an object with id 5 and from
    // "home".
    var map = mapOf(Pair("id", id), Pair("from", from))
    val json = JSONObject(map)
    RequestHelper.logEvent(activity, "sticker", json.toJSONString(), object : RequestHelper.OnDataBack<JsonObject>{
        // Both callbacks are empty, so the request's result is ignored and a failure is neither
        // retried nor reported.
        override fun onFail(code: String?, msg: String?) {}
        override fun onData(pData: JsonObject?) {}
    })
}

// demo点击
fun eventLogDemo(activity: Activity, ids:MutableList<Int>, from: String){
    // Here "id" holds the whole list, so it serializes as a JSON array, for example [1,2,3].
    var map = mapOf(Pair("id", ids), Pair("from", from))
    val json = JSONObject(map)
    RequestHelper.logEvent(activity, "demo", json.toJSONString(), object : RequestHelper.OnDataBack<JsonObject>{
        override fun onFail(code: String?, msg: String?) {}
        override fun onData(pData: JsonObject?) {}
    })
}

// 贴纸收藏
fun eventLogStickerSave(activity: Activity, ids:MutableList<Int>){
    // Only the id list is sent, under the plural key "ids".
    var map = mapOf(Pair("ids", ids))
    val json = JSONObject(map)
    RequestHelper.logEvent(activity, "stickerSave", json.toJSONString(), object : RequestHelper.OnDataBack<JsonObject>{
        override fun onFail(code: String?, msg: String?) {}
        override fun onData(pData: JsonObject?) {}
    })
}

// 页面跳转
fun eventLogPageSwitch(activity: Activity, from:String, to:String, id:Int, url:String){
    // The map is mutable and typed Any so that the optional integer and string keys can be added
    // below.
    var map = mutableMapOf<String, Any>(Pair("from", from), Pair("to", to))
    // A zero id and an empty url count as absent and are left out: from "a", to "b", id 0, url ""
    // sends only from and to.
    if (id != 0)
        map.put("id", id)
    if (url != "")
        map.put("url", url)
    val json = JSONObject(map)
    RequestHelper.logEvent(activity, "pageSwitch", json.toJSONString(), object : RequestHelper.OnDataBack<JsonObject>{
        override fun onFail(code: String?, msg: String?) {}
        override fun onData(pData: JsonObject?) {}
    })
}

/**
 * The event name comes from the caller, so this one helper can report several kinds of event that
 * carry only an id.
 */
fun eventTreasureBox(activity: Activity, eventName:String, id:String?){
    var map = mapOf(Pair("id", id))
    val json = JSONObject(map)
    RequestHelper.logEvent(activity, eventName, json.toJSONString(), object : RequestHelper.OnDataBack<JsonObject>{
        override fun onFail(code: String?, msg: String?) {}
        override fun onData(pData: JsonObject?) {}
    })
}

// 弹框
fun eventPopup(){
    onEvent("popup")
}
