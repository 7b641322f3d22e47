package com.dalnoria.funpet.post.entity

import com.dalnoria.funpet.homepage.entity.PostCreator

/**
 * The author of a comment (creator / parent_creator in CommentBean): {id, nickname, avatar}, the
 * same shape as a post's creator.
 */
typealias CommentCreatorBean = PostCreator
