package cn.seltazo.assis.utils.third_auth.tiktok.model

import androidx.annotation.StringRes

/**
 * One scope's state: its description text, whether it is asked for (isOn) and whether the user
 * may toggle it.
 */
data class ScopeModel(
    val type: ScopeType,
    @StringRes val descRes: Int,
    val isOn: Boolean,
    val isToggleEnabled: Boolean,
)
