/*
 * Holds one chargeable item read from JSON. It carries a list price, a USD conversion,
 * user-entered custom amounts and a quantity. An empty pay_id marks the custom-amount entry, and
 * the parent reference supplies the currency shown after amounts.
 */
package cn.seltazo.assis.apresent.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeItem(
    @SerializedName("parent")
    var parent: ChargeBeanFrameAccountType? = null,
    //token标识
    @SerializedName("pay_id")
    val pay_id: String? = null,//币种标识
    @SerializedName("name")
    val name: String? = null,//商品名称（币种名称）
    @SerializedName("money")
    var money: String? = null,//人名币价格
    @SerializedName("usdMoney")
    var usdMoney: String? = "0",//美元换算
    @SerializedName("mCusMoney")
    var mCusMoney: String? = "0",//客户自定义人名币
    @SerializedName("mCusMoneyRate")
    var mCusMoneyRate: String? = "0",//客户自定义美元换算
    @SerializedName("mCusMoneyUnit")
    var mCusMoneyUnit: String? = "0",

    //商品数量
    @SerializedName("goods_num")
    var goods_num: Int = 1,

    //ui
    @SerializedName("ui_pos")
    var ui_pos: Int = -1,
) {
    companion object {
        //调试Tag
        private const val TAG = "ChargeBeanFile"
    }

    //是否自定义类争金额类型
    fun isCus() = "-1" == payId()

    /**
     * Only null, "" and "0" count as zero, so "0.00" is treated as an entered amount.
     */
    fun isCusMoneyZero() =
        mCusMoney == null || "" == mCusMoney || "0" == mCusMoney;

    fun onMoney(): String {
        return if (isCus()) if (isCusMoneyZero()) "" else "${mCusMoney}${parent?.currency}"
        else "${money}${parent?.currency}"
    }

    /**
     * Example: a null or "" pay_id yields "-1", which makes isCus() true.
     */
    fun payId(): String =
        if (pay_id.isNullOrEmpty()) "-1" else pay_id;
    fun goodsNumText(): String {
        // The clamp is written back, so a stored 0 or negative quantity becomes 1.
        if (goods_num < 1) goods_num = 1;
        return goods_num.toString();
    }

    fun setGoodsNum(text: String?) {
        if (text.isNullOrEmpty()) return
        // Non-numeric text leaves the old quantity unchanged. Zero or negative values are accepted
        // here and raised to 1 by goodsNumText.
        try {
            goods_num = text.toInt();
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }
}
