/*
 * Holds the UI config settings, a privacy policy link and tos, and both are nullable.
 * ConfigResponse extends this class, so reply fields fill it.
 */
package com.elralix.android.tracker.api.call.config

open class ConfigData {
    var settings: Settings? = null

    override fun toString(): String {
        return "ConfigData(" +
                "settings=$settings" +
                ")"
    }

    class Settings {
        var privacyPolicyLink: String? = null

        var tos: String? = null

        override fun toString(): String {
            return "Settings(" +
                    "privacyPolicyLink=$privacyPolicyLink, " +
                    "tos=$tos" +
                    ")"
        }
    }
}
