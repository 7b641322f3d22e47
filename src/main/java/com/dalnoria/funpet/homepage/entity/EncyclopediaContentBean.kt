/*
 * Immutable value of seven strings, with equality and copy from the data class.
 */
package com.dalnoria.funpet.homepage.entity

data class EncyclopediaContentBean(
    val create_at: String,
    val delete_at: String,
    val id: String,
    val menu_id: String,
    val title: String,
    val url: String,
    val weight: String
)
