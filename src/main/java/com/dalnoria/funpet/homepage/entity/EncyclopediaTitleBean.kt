/*
 * Immutable data class of six strings, compared field by field for equality.
 */
package com.dalnoria.funpet.homepage.entity

data class EncyclopediaTitleBean(
    val create_at: String,
    val delete_at: String,
    val id: String,
    val pets_type: String,
    val title: String,
    val weight: String
)
