/*
 * Carries an id, title, image and content_url, defaulting to zero or empty.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

class ArticleBean : BaseModel() {
    var id = 0
    var title = ""
    var image = ""
    var content_url = ""
}
