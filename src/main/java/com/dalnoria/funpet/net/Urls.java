/*
 * Relative endpoint paths that RequestHelper passes to Constants.makeUri or, for those with a %s
 * slot, to Constants.makePlaceHolderUri together with an id. Several entries share one path and
 * differ only by the HTTP method RequestHelper uses, so editing one path can change another call
 * too.
 */
package com.dalnoria.funpet.net;

/**
 * Package-private, so only classes in this net package read these paths.
 */
class Urls {
    static String BANNERS               = "/api/banners"; // 获取banner，GET
    static String RECOMMEND_STICKERS    = "/api/recommendStickers"; // 热门推荐表情包合集，GET
    static String PICTURE_STICKER_DEMOS = "/api/pictureStickerDemos"; // GET
    static String ARTICLES              = "/api/articles"; // 获取文章列表
    static String STICKERS              = "/api/stickers"; // 表情包，遍历
    static String LOG_EVENT             = "/api/logEvent"; // 记录事件，POST
    static String SEND_CODE             = "/api/smsCode"; // 发送短信验证码，POST
    /**
     * Same path as MODIFY_INFO; login uses POST and profile edits use PATCH.
     */
    static String LOGIN_BY_PHONE        = "/api/user"; // 登陆，POST
    static String MODIFY_INFO           = "/api/user"; // 修改用户信息，PATCH
    /**
     * Shared with GET_USER_INFO; logout sends DELETE and the profile read sends GET.
     */
    static String SESSION               = "/api/session"; // 回话，DELETE
    static String OSSSTS                = "/api/ossSTS"; // GET 阿里上传凭证
    static String POSTS                 = "/api/posts"; // 文章，GET，POST 发布文章
    /**
     * The %s slot takes the post id, e.g. post 42 gives /api/posts/42/like.
     */
    static String LIKE                  = "/api/posts/%s/like"; // like，POST
    static String POST_DETAIL           = "/api/posts/%s"; // get post detail, 
    static String GET_USER_INFO         = "/api/session"; // get 用户信息，GET
    static String GET_MY_POSTS          = "/api/user/posts"; // 获取用户自己的帖子
    static String GET_POSTS_DETAIL_LIST = "/api/posts/%s/list"; // 获取帖子详情列表
    /**
     * Same template as POST_DETAIL; deletion uses DELETE and the detail read uses GET.
     */
    static String DELETE_POST           = "/api/posts/%s"; // 删除帖子，DELETE
    static String REPORT_POST           = "/api/posts/%s/report"; // 举报帖子
    static String MESSAGE_READ          = "/api/message/markRead"; // 所有消息标记为已读，POST
    static String MESSAGE_LIKES         = "/api/message/likes"; // GET 所有点赞消息
    static String THIRD_PARTY_LOGIN     = "/api/user/authentication"; // 第三方登陆，POST
    static String SEND_COMMENT          = "/api/comment"; // 评论，POST
    static String POST_COMMENT          = "/api/posts/%s/comments";
    /**
     * Plural comments path for paged sub-comments; COMMENT_ROOT below uses the singular form for
     * one root comment.
     */
    static String COMMENT_COMMENT       = "/api/comments/%s";
    static String COMMENT_ROOT          = "/api/comment/%s";
    static String MESSAGE_COMMENTS      = "/api/message/comments";
    static String POST_ACTIVITIES       = "/api/topic"; // 话题列表
    static String STICKERS_SHOP         = "/api/stickers/shop"; // 表情商店，GET
    static String STICKERS_MENU         = "/api/stickers/menu"; // 表情商店部门类型
    static String STICKERS_MENU_CHILDREN = "/api/stickers/menu/%s"; // 表情商店部门类型的子内容
    static String STICKERS_MENU_ORDER    = "/api/stickers/menu/%s/order"; // 表情商店部门类型子内容下单
    static String STICKERS_ORDER_PAYMENT = "/api/stickers/order/%s/payment"; // 表情商店部门类型子内容支付
    static String ORDER_CHECK            = "/api/order/%s"; // 检测订单是否支付完成
    static String TOPIC_INFO             = "/api/topic/%s/info";
    static String TOPIC_LIST             = "/api/topic/%s/list";
    static String MENU_DETAIL            = "/api/stickers/menu/%s/info"; // 表情包详情
    static String UPGRADE                = "/api/upgrade"; // 检查更新
    static String SERVICES               = "/api/chest/services";
    /**
     * The trailing slash lets getWikiMenuList append a menu id directly, while getWikiMenu adds a
     * query to it instead.
     */
    static String WIKIMENU               = "/api/chest/wikiMenu/";
    static String WIKI_POSTS             = "/api/wikiPosts";
}
