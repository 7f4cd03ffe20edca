/*
 * Payload parser that returns the JSON text unchanged; ignore lets an empty payload succeed.
 */
package cn.seltazo.assis.basic.http_helper

import com.google.gson.Gson

class StringClazzParse(val ignore:Boolean) : ClazzParse<String>() {

    override fun onDeserialize(gson: Gson, jsonString: String): String {

        return jsonString
    }


}
