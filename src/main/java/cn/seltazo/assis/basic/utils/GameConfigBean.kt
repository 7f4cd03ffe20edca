/*
 * Holds game configuration that Gson fills from the server keys, with defaults for missing fields.
 * It also derives the menu button list and the tourist sign-in flag from those fields.
 */
package cn.seltazo.assis.basic.utils

import com.google.gson.annotations.SerializedName

data class GameConfigBean(
    @SerializedName("gameBackground") var gameBackground: String? = null,
    @SerializedName("companyInformation") val companyInformation: String? = null,
    @SerializedName("sdkBackGround") var sdkBackGround: String? = null,
    @SerializedName("gamePackageDes") val gamePackageDes: String? = null,
    @SerializedName("googlePayNews") val googlePayNews: Int = 0,
    @SerializedName("isTourist") val isTourist: Int = 0,
    @SerializedName("menu") var menuConfigLs: List<MenuButtonConfig>? = null
) {

    // Default menu buttons when the server sends none
    val buttonConfigLs: List<MenuButtonConfig>
        get() {
            // The server list is used whenever it is non-null, so an empty list yields no buttons.
            // Only null yields the five default entries, of which the one built with 100 also gets
            // -1.
            return menuConfigLs ?: listOf(
                MenuButtonConfig(1),
                MenuButtonConfig(2),
                MenuButtonConfig(3),
                MenuButtonConfig(100, -1),
                MenuButtonConfig(4),
            )
        }

    /**
     * Only the value 1 allows tourist sign-in; 0 and any other number mean false.
     */
    fun isTouristAllowed(): Boolean = isTourist == 1
}
