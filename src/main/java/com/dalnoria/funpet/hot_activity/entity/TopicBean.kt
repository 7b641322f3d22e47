/*
 * Declares a topic model that adds no fields to BaseModel.
 */
package com.dalnoria.funpet.hot_activity.entity

import com.dalnoria.funpet.base.entity.BaseModel

class TopicBean : BaseModel()
