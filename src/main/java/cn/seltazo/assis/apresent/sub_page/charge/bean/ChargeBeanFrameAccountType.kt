/*
 * Models one external-account payment option read from JSON via Gson, together with the charge
 * items picked for it and the totals of that selection. Items are keyed by payId(). A
 * custom-amount item and regular items never share the selection: adding a custom item clears the
 * list, and adding a regular item drops any custom one. Re-adding a payId overwrites the earlier
 * entry. Both total methods multiply each regular item's unit price by its quantity and add each
 * custom amount once.
 */
package cn.seltazo.assis.apresent.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * 支付方式--外账类对象类型
 */
data class ChargeBeanFrameAccountType(
    @SerializedName("transfer_id")
    val transfer_id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("receiving")
    val receiving: String? = null,
    @SerializedName("account")
    val account: String? = null,
    @SerializedName("remark")
    val remark: String? = null,
    @SerializedName("isDefault")
    val isDefault: String? = null,
    @SerializedName("currency")
    val currency: String? = null,

    @SerializedName("mChargeItemSelected")
    var mChargeItemSelected: MutableList<ChargeItem>? = mutableListOf<ChargeItem>(),
    @SerializedName("moneyList")
    val moneyList: List<ChargeItem>? = null,
) {

    /**
     * A null list is replaced by an empty one and stored, so callers can mutate the returned list
     * and see the change here.
     */
    fun getChargeItemSelectedList(): MutableList<ChargeItem> {
        if (mChargeItemSelected == null) {
            mChargeItemSelected = mutableListOf()
        }
        return mChargeItemSelected ?: mutableListOf()
    }

    fun addItem(item: ChargeItem?) {
        if (item == null) return;
        //item是不是自定义类型item.isCus();
        if (item.isCus()) {
            // After the clear, the custom item becomes the only entry in the selection.
            getChargeItemSelectedList().clear();
        } else {//有自定义item则将其移除
            //判断是否已经存在自定义item数据
            val itemCusIndex = itemCusIndex();
            if (itemCusIndex >= 0) {
                remove(getChargeItemSelectedList()[itemCusIndex]);
            }
        }

        // Matching is by payId, so an item already selected is overwritten at its existing
        // position rather than added twice.
        if (!containsItem(item)) {
            getChargeItemSelectedList().add(item);
        } else {
            getChargeItemSelectedList().let {
                val indexOfFirst = it.indexOfFirst { (it.payId() == item.payId()) };
                if (indexOfFirst >= 0) getChargeItemSelectedList()[indexOfFirst] = item;
            }
        }
    }

    fun remove(item: ChargeItem?) {
        if (item == null) return;
        // The check matches by payId, but removal uses data-class equality, so a same-payId item
        // with different fields stays in the list.
        if (!containsItem(item)) return;
        getChargeItemSelectedList().remove(item);
    }

    //判断是否已经存在自定义item数据
    private fun itemCusIndex() = getChargeItemSelectedList().indexOfFirst { it?.isCus() == true };
    fun cusItem() = itemCusIndex()?.let {
        if (it >= 0) getChargeItemSelectedList()[it] else null
    }

    fun isHaveCus() = itemCusIndex() >= 0

    /**
     * For a null item the right side is null, and payId() is never null, so the result is false.
     */
    fun containsItem(item: ChargeItem?) = getChargeItemSelectedList().any { it.payId() == item?.payId() }

    fun toAccountNum(): String {
        var sum = 0.0;
        getChargeItemSelectedList().forEach {
            // Example: usdMoney "2.5" with goods_num 3 gives 7.5, while a custom item adds
            // mCusMoneyRate once. A non-numeric amount throws NumberFormatException.
            val temp = if (it.isCus()) it.mCusMoneyRate?.toDouble()
                ?: 0.0 else (it.usdMoney?.toDouble() ?: 0.0) * it.goodsNumText().toInt()
            sum += temp;
        }
        // A total of 7.5 gives "7.50$". A zero total returns an empty string.
        return if (sum > 0) "${String.format("%.2f", sum)}$" else "";
    }

    fun toMoney(): String {
        var sum = 0.0;
        getChargeItemSelectedList().forEach {
            val temp = if (it.isCus()) it.mCusMoney?.toDouble()
                ?: 0.0 else (it.money?.toDouble() ?: 0.0) * it.goodsNumText().toInt()
            sum += temp;
        }
        // The total is always formatted, so an empty selection gives "0.00" followed by currency,
        // or "null" when currency is null.
        return "${String.format("%.2f", sum)}${currency}";
    }

}
