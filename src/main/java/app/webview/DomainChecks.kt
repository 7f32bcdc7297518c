/*
 * Checks hosts against fixed domains and keeps a set of trusted sign-in hosts. Both checks need a
 * valid URL and accept the domain or any subdomain in any case. For example, Pay.YooKassa.ru
 * passes, yookassa.ru.evil fails, and a null host fails.
 */
package app.webview

import app.text.hasSuffix
import app.text.isValid

object DomainChecks {
    val trustedAuthHosts = setOf(
        "oauth.yandex.ru", "passport.yandex.ru", "id.yandex.ru",
        "id.vk.com", "login.vk.com", "oauth.vk.com", "id.vk.ru", "login.vk.ru", "oauth.vk.ru"
    )
    fun isAppHost(
        url: String,
        host: String?,
    ): Boolean {
        val h = host?.lowercase().orEmpty()
        // The leading dot in the suffix stops a name like evilapp.example from matching.
        return url.isValid() && (h == "app.example" || h.hasSuffix(".app.example", false))
    }
    fun isYookassaHost(
        url: String,
        host: String?,
    ): Boolean {
        val h = host?.lowercase().orEmpty()
        return url.isValid() && (h == "yookassa.ru" || h.hasSuffix(".yookassa.ru", false))
    }
}
