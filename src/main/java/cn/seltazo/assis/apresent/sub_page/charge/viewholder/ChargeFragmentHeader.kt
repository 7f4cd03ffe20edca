/*
 * Header for the charge list that shows a horizontal row of account types and the details of the
 * selected one. upData reads the bean, picks the default type, fills the adapter and refreshes the
 * texts. Tapping a type writes the new index into the bean and refreshes again. Both paths call
 * mCallback so the owner can react.
 */
package cn.seltazo.assis.apresent.sub_page.charge.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.charge.bean.ChargeBean
import cn.seltazo.assis.apresent.sub_page.charge.bean.ChargeBeanFrameAccountType
import cn.seltazo.assis.apresent.sub_page.charge.bean.ChargeItem
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.recycler_ls.JinBaseQuickAdapter
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.widgets.xview.LineLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.blankj.utilcode.util.ClipboardUtils

/**
 * The selected account type index is stored in the bean from mChargeBeanSource, not in this view. If
 * there is no bean, nothing counts as selected.
 */
class ChargeFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LineLayout(context, attrs, defStyleAttr), OnItemClickListener {
    var mChargeBeanSource: (() -> ChargeBean?)? = null
    var mCallback: (() -> Unit)? = null

    /**
     * Must run before the property initializers below, since they look up views in the inflated
     * layout; Kotlin runs initializers and init blocks in declaration order.
     */
    init {
        inflate(context, R.layout.main_charge_fragment_list_header, this)
    }

    private val receiving: TextView = findViewById(R.id.receiving)
    private val account: TextView = findViewById(R.id.account)
    private val remark: TextView = findViewById(R.id.remark)
    private val money: TextView = findViewById(R.id.money)
    private val to_money: TextView = findViewById(R.id.to_money)
    private val accountTypeList: RecyclerView = findViewById(R.id.accountTypeList)


    init {
        accountTypeList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        accountTypeList?.setHasFixedSize(true)
    }


    /**
     * Declared after accountTypeList so that field is already set when the adapter is attached;
     * the header itself handles item clicks.
     */
    private var mAccountTypeAdapter: JinBaseQuickAdapter<ChargeBeanFrameAccountType>? =
        object : JinBaseQuickAdapter<ChargeBeanFrameAccountType>(R.layout.main_charge_fragment_money_type) {
            // A row is marked selected when its position equals the index stored in the bean, so
            // onItemClick must call notifyDataSetChanged to move the mark.
            override fun convert(holder: JinBaseViewHolder?, item: ChargeBeanFrameAccountType?) {
                super.convert(holder, item)
                holder?.setText(R.id.mAccountTv, item?.name)
                    ?.setViewSelect(R.id.mAccountTv, accountTypeListIndexOfSelected() == holder?.layoutPosition)
            }
        }.also {
            accountTypeList?.adapter = it
            it.setOnItemClickListener(this)
        }

    init {
        findViewById<View>(R.id.gift_bag_charge_copy)?.setOnClickListener { onCopy() }
    }

    fun accountTypeListIndexOfSelected(): Int {
        return mChargeBeanSource?.invoke()?.info?.accountTypeListIndexOfSelected ?: -1
    }

    fun accountTypeSelectedItem(): ChargeBeanFrameAccountType? {
        val selectedIndex = accountTypeListIndexOfSelected()
        // A negative index, including -1 when there is no bean, gives null.
        return if (selectedIndex < 0) null else mAccountTypeAdapter?.getItem(selectedIndex)
    }

    fun upData() {
        val bean = mChargeBeanSource?.invoke()
        //找出一个默认的指向
        bean?.info?.accountTypeList?.forEachIndexed { index, chargeBeanFrameAccountType ->
            if (chargeBeanFrameAccountType.isDefault == "1") {
                bean.info.accountTypeListIndexOfSelected = index
            }
        }
        // The list reaches the adapter even when no type is the default, so one can be tapped.
        mAccountTypeAdapter?.setList(bean?.info?.accountTypeList)
        refreshTv()
        mCallback?.invoke()
    }

    private fun onCopy() {
        // Copies the selected type's account number and shows a toast; does nothing when no type
        // is selected.
        val selectedItem = accountTypeSelectedItem() ?: return
        ClipboardUtils.copyText(selectedItem.account)
        ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.july_copy))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The index is written first so the redraw, the callback and refreshTv all read the new
        // selection.
        mChargeBeanSource?.invoke()?.info?.accountTypeListIndexOfSelected = position
        mAccountTypeAdapter?.notifyDataSetChanged()
        mCallback?.invoke()
        refreshTv()
    }


    private fun refreshTv() {
        // With no selection, the texts keep whatever they showed before.
        if (accountTypeListIndexOfSelected() < 0) return
        val selectedItem = accountTypeSelectedItem()
        receiving.text = selectedItem?.receiving
        account.text = selectedItem?.account
        remark.text = selectedItem?.remark
        // An empty or null list clears the money text.
        upDataMoney(selectedItem?.getChargeItemSelectedList()?.firstOrNull())
    }

    fun upDataMoney(chargeItem: ChargeItem?) {
        // A null item clears only the money text; to_money keeps its old value.
        if (chargeItem == null) {
            money.text = ""
            return
        }
        val accountTypeSelectedItem = accountTypeSelectedItem()
        // Links the item to the selected type; both texts are then computed from that type, not
        // from the item.
        chargeItem.parent = accountTypeSelectedItem
        try {
            money.text =
                accountTypeSelectedItem?.toAccountNum()
            to_money.text =
                accountTypeSelectedItem?.toMoney()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun containItem(it: ChargeItem?): Boolean {
        // With no selected type, containItem and isHaveAddCus return false, and addItem and
        // removeItem do nothing.
        val accountTypeSelectedItem = accountTypeSelectedItem() ?: return false
        return accountTypeSelectedItem.containsItem(it)
    }

    fun addItem(data: ChargeItem?) {
        val accountTypeSelectedItem = accountTypeSelectedItem()
        accountTypeSelectedItem?.addItem(data)
    }

    fun isHaveAddCus(): Boolean {
        val accountTypeSelectedItem = accountTypeSelectedItem() ?: return false
        return accountTypeSelectedItem.isHaveCus()
    }

    fun removeItem(it: ChargeItem?) {
        val accountTypeSelectedItem = accountTypeSelectedItem()
        accountTypeSelectedItem?.remove(it)
    }

}
