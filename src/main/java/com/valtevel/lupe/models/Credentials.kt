/*
 * Carries a username and password, both marked with Gson's Expose annotation.
 */
package com.valtevel.lupe.models

import com.google.gson.annotations.Expose

class Credentials(
        @Expose val username: String?,
        @Expose val password: String?
)
