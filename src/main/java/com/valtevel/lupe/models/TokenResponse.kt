/*
 * Wraps the JSON id_token value; toString includes that token in full.
 */
package com.valtevel.lupe.models

import com.google.gson.annotations.SerializedName

data class TokenResponse(
        @SerializedName("id_token")
        val idToken: String? = null
) {
    override fun toString(): String = "ResponseToken(id_token=$idToken)"
}
