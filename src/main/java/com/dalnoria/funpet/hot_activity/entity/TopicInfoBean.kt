/*
 * Holds a topic's id, name, description and image URI string, with each one defaulting to zero or
 * empty.
 */
package com.dalnoria.funpet.hot_activity.entity

import com.dalnoria.funpet.base.entity.BaseModel

class TopicInfoBean:BaseModel(){
    var id: Int = 0
    var name: String = ""
    var desc: String ="" //描述
    var image: String = ""
}
