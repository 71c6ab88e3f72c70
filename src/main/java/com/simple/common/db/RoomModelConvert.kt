/*
 * Lets Room store Int and String lists as JSON text columns, converting both ways through
 * JsonUtils.
 */
package com.simple.common.db

import androidx.room.TypeConverter
import app.json.JsonUtils
import com.google.gson.reflect.TypeToken

class RoomModelConvert {
    @TypeConverter
    fun toJson(list: List<Int>?): String {
        return JsonUtils.toJson(list)
    }

    @TypeConverter
    fun fromString(str: String?): List<Int> {
        // The TypeToken keeps the generic list element type, which a plain class object would lose
        // to erasure.
        val type = object : TypeToken<List<Int?>?>() {
        }.type
        return JsonUtils.fromJson(str, type)
    }

    @TypeConverter
    fun stringListToJson(list: List<String>?): String {
        return JsonUtils.toJson(list)
    }

    @TypeConverter
    fun jsonToStringList(json: String?): List<String> {
        val type = object : TypeToken<List<String?>?>() {
        }.type
        return JsonUtils.fromJson(json, type)
    }
}
