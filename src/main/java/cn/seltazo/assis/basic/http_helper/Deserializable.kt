/*
 * Contract for turning the payload JSON string into T using a supplied Gson.
 */
package cn.seltazo.assis.basic.http_helper

import com.google.gson.Gson

interface Deserializable<T> {
    fun onDeserialize(gson: Gson, jsonString: String): T
}
