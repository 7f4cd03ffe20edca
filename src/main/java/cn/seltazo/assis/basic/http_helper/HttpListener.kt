package cn.seltazo.assis.basic.http_helper

/**
 * Returning false turns the response into a failure before the 200 check, so it can reject even
 * successful codes.
 */
interface HttpListener {
    /**
     * @param mEntity 数据帧 data==null,httpCode==200 success==false
     * */
    fun onListener(mEntity: DataFrameEntity): Boolean
}
