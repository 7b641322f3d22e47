package com.dalnoria.funpet.hot_activity.entity

/**
 * A topic in the list from GET /api/topic ({id, name}); the same shape as TopicInfoBean.
 */
typealias ActivityBean = TopicInfoBean
