package com.mivitro.authorizable

/**
 * The signed-in user. platform is 3 for QQ and 2 for WeChat; raw holds the service's token data
 * (QQ) or profile (WeChat) as JSON.
 */
data class AuthorizeInfo(
    val platform: Int,
    val openId: String,
    val name: String,
    val gender: Int,
    val birthday: String?,
    val avatar: String?,
    val country: String?,
    val province: String?,
    val city: String?,
    val raw: String?
) {
    companion object {
        const val GENDER_UNKNOWN = 0
        const val GENDER_MALE = 1
        const val GENDER_FEMALE = 2
    }
}
