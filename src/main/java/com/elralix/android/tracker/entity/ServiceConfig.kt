/*
 * Holds mutable service settings: an enabled flag, a package list, a URL and a show-always flag,
 * printed by toString.
 */
package com.elralix.android.tracker.entity

data class ServiceConfig(
  var enabled: Boolean,
  var packages: List<String>,
  var url: String,
  var showAlways: Boolean) {
  override fun toString(): String {
    return "ServiceConfig(enabled=$enabled, " +
            "packages=$packages, " +
            "url='$url', " +
            "showAlways=$showAlways)"
  }
}
