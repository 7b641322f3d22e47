/*
 * Defines the message types passed through EventBus between screens. Each nested class extends
 * Event and always carries a source, plus an optional payload such as an index, a position or
 * ImageBean data. Subscribers tell events apart by their class.
 */
package com.dalnoria.funpet.utils

import com.dalnoria.funpet.sql.ImageBean

class EventBusNotice {
    /**
     * This base class is open so that every event shares source. The dialogs post it as an empty
     * string.
     */
    open class Event(val source: Any)

    class MainActivityTabClick(source: Any, var index: Int) : Event(source)
    class NoticeChanged(source: Any) : Event(source)
    class RefreshMe(source: Any) : Event(source)
    class RefreshMyPosts(source: Any,
                                   val position: Int) : Event(source)

    class RefreshMessage(source: Any) : Event(source)
    class RefreshCommunity(source: Any) : Event(source)
    class RefreshSqlPetImages(source: Any) : Event(source)
    class EditImageEvent(source: Any) : Event(source)
    class ImageEditFinish(source: Any) : Event(source)
    class OnDeleteImageClick(source: Any) : Event(source)
    class OnDeleteImagesClick(source: Any) : Event(source)
    /**
     * These carry ImageBean data for subscribers to refresh a head image or a pet image list.
     */
    class RefreshHeadImg(source: Any, var image: ImageBean) : Event(source)
    class RefreshPetImages(source: Any, var imageList: List<ImageBean>) : Event(source)
    class DoShareToCommunityAction(source: Any) : Event(source)
    class FinishPictureSelectActivity(source: Any) : Event(source)
    class DoPostAction(source: Any) : Event(source)

    class WebViewRefreshOrder(source: Any) : Event(source)
    class WebViewLogin(source: Any) : Event(source)
    class CheckOrderRes(source: Any) : Event(source)
    class PaymentSuccess(source: Any) : Event(source)
    class RefreshPaymentStatus(source: Any) : Event(source)
    class RefreshList(source: Any) : Event(source)
    class RefreshWikiList(source: Any) : Event(source) //wiki刷新列表
}
