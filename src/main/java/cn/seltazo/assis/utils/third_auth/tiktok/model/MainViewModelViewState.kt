package cn.seltazo.assis.utils.third_auth.tiktok.model

/**
 * The TikTok sign-in state: whether a request is running, and each scope's state in the order
 * the scopes are asked for.
 */
data class MainViewModelViewState(
    val isLoading: Boolean,
    val scopeStates: LinkedHashMap<ScopeType, ScopeModel>,
)
