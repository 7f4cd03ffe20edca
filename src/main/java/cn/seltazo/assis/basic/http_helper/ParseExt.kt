/*
 * Turns a response body into an HttpResult. The body is read as a DataFrameEntity, which an
 * optional global HttpListener may veto. On success, the data value is re-serialized and passed to
 * the Deserializable.
 */
package cn.seltazo.assis.basic.http_helper

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.jin_setting.JinSettings

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * 使用自己定义的[Deserializable]进行解析
 * */
fun <T> Deserializable<out T>.parseResponse(
    res: String
): HttpResult<T> {
    return try {
        onParse(res, this)
    } catch (e: Exception) {
        // Any exception while parsing becomes an Error carrying the exception message, or an empty
        // string if it has none.
        ResultCall.error(Error(msg =e.message ?: ""))

    }
}

/**
 * Plain form, called as parseResponse(deserializable, res) by HttpHelper.
 */
@JvmName("parseResponseOf")
fun <T> parseResponse(mDeserializable: Deserializable<out T>, res: String): HttpResult<T> =
    mDeserializable.parseResponse(res)


private fun <T> onParse(
    res: String, mDeserializable: Deserializable<out T>
): HttpResult<T> {
    val mEntity = getGson().fromJson(res, DataFrameEntity::class.java)
    val listener = JinSettings.getInstance().getHttpListener()
    if (listener != null) {
        // A listener returning false yields an Error with the frame's code and message, even when
        // the code is 200.
        if (!listener.onListener(mEntity)) {
            return ResultCall.error(Error(mEntity.onStatusCode(),mEntity.onMessage()))

        }
    }
    return if (mEntity.isSuccess()) {
        // The body is parsed again as a tree because DataFrameEntity has no data field; e.g.
        // {"code":200,"data":{"id":1}} gives {"id":1}.
        val mTree = JsonParser().parse(res).asJsonObject
        val mJsonElement = mTree[mEntity.onInnerDataKey()]
        val jsonString = toJson(mJsonElement)
        when (mDeserializable) {
            is StringClazzParse -> {
                //表示可能没有参入数据
                if (jsonString.isEmpty()) {
                    // With ignore true, an empty payload still succeeds and returns the frame
                    // message.
                    if (mDeserializable.ignore) {
                        //表示忽略字段
                        ResultCall.successRaw(mEntity.onMessage())
                    } else {
                        ResultCall.error(Error(msg = defMsg()))
                    }
                } else {
                    ResultCall.successRaw(jsonString)
                }
            }
            else -> {
                // For other parsers an empty payload yields SuccessRaw(""), so success handlers
                // never run.
                if (jsonString.isEmpty()) {
                    ResultCall.successRaw("")
                } else {
                    val deserialize = mDeserializable.onDeserialize(getGson(), jsonString)
                    ResultCall.success(deserialize)
                }

            }
        }
    } else {
        ResultCall.error(Error(mEntity.onStatusCode(),mEntity.onMessage()))
    }
}

fun defMsg(): String = JinContext.getContext().getString(R.string.g_base_not_network)

fun getGson(): Gson {
    return GsonBuilder().serializeNulls().disableHtmlEscaping().create()
}

private fun toJson(jsonElement: JsonElement?): String {
    if (jsonElement == null || jsonElement.isJsonNull) {
        return ""
    }
    val json = getGson().toJson(jsonElement)
    // Null, JSON null, [] and {} all become "", which onParse treats as no payload.
    return if ("[]" == json || "{}" == json) {
        ""
    } else {
        json
    }
}
