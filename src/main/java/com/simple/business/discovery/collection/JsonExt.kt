package com.simple.business.discovery.collection

import app.json.JsonUtils

/**
 * JSON shorthands of the collection screens, over the app's Gson helper: a null or unreadable
 * text throws or gives null, as Gson does.
 */
fun <T> String?.toObject(clazz: Class<T>): T = JsonUtils.fromJson(this, clazz)

fun Any?.toJson(): String? = JsonUtils.toJson(this)
