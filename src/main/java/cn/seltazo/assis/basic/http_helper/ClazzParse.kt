package cn.seltazo.assis.basic.http_helper

import com.google.gson.Gson

import java.lang.reflect.Type

/**
 * The cast is unchecked under erasure, so a type mismatch only surfaces where the caller uses the
 * value.
 */
open class ClazzParse<T>(val mType: Type = Any::class.java) : Deserializable<T> {
    /**
     * ClazzParse(AuthUser::class.java) binds T to AuthUser, so callers' handlers see the class.
     */
    constructor(clazz: Class<T>) : this(clazz as Type)

    override fun onDeserialize(gson: Gson, jsonString: String): T {
        val obj: Any = gson.fromJson(jsonString, mType)
        return obj as T
    }
}
