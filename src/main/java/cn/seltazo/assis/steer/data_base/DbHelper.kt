/*
 * Stores online message lists as one JSON string per id in the xUtils database and reads them back
 * as typed beans. Saving wraps the serialized collection in OnLineMsgBeanWrapper and calls
 * saveOrUpdate on a background task. Reading runs the query and the parsing in the background and
 * picks a concrete bean class for each element from its itemType. It then hands the list to the
 * callback through x.task().post. Instances come from the synchronized singleton withDbHelper.
 */
package cn.seltazo.assis.steer.data_base

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.arentry.ArenTry
import com.blankj.utilcode.util.GsonUtils
import org.xutils.x

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class DbHelper private constructor() {

    /**
     * indexId is the row id, so saveOrUpdate overwrites the whole stored collection for mId; the
     * method returns before the write happens.
     */
    fun saveOnLineMsg(mId: String, co: Collection<OnLineMsgBean>) {
        OnLineMsgBeanWrapper()
            .setIndexId(mId)
            .setData(GsonUtils.toJson(co))
            .run {
                x.task().run(Runnable { x.getDb(ArenTry.getDaoConfig()).saveOrUpdate(this) })
            }
    }

    /**
     * When no row exists, the empty string parses to JsonNull and res gets an empty list; if
     * parsing throws, res is never called.
     */
    fun findOnLineMsg(mId: String, res: (List<OnLineMsgBean>) -> Unit) {
        mutableListOf<OnLineMsgBean>().let { list ->
            x.task().run(Runnable {
                x.getDb(ArenTry.getDaoConfig()).selector(OnLineMsgBeanWrapper::class.java)
                    .where("indexId", "in", arrayOf(mId))
                    .findFirst()?.getData().let {
                        try {
                            JsonParser().parse(it ?: "").let { e ->
                                if (e is JsonArray) {
                                    e.forEach { ce ->
                                        if (ce is JsonObject) {
                                            // Elements whose itemType matches no model are
                                            // dropped; an element without itemType throws here,
                                            // which ends the whole read.
                                            val itemType = ce["itemType"].asInt
                                            // the last model with a matching item type wins
                                            OnLineMsgBean.modelList().findLast { item ->
                                                itemType == item.itemType
                                            }?.let { mb ->
                                                mb.javaClass?.let { bean ->
                                                    GsonUtils.toJson(ce).let { json ->
                                                        GsonUtils.fromJson(json, bean).let { o ->
                                                            list.add(o as OnLineMsgBean)
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                                // The callback goes through x.task().post instead of running on
                                // the worker thread.
                                x.task().post { res(list) }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
            })
        }
    }

    companion object {

        private const val TAG = "DbHelper"

        @Volatile
        private var mInstance: DbHelper? = null

        @Synchronized
        fun withDbHelper(): DbHelper {
            return mInstance ?: DbHelper().also { mInstance = it }
        }
    }
}
