package com.dalnoria.funpet.base.entity

import java.io.Serializable

/**
 * 功能：解析基类Entity，不能直接使用
 */

open class BaseModel:Serializable {
}
