package com.calvelix.android.data.network

import android.content.Context
import android.content.SharedPreferences

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Persists OkHttp cookies to SharedPreferences, so the app stays logged in
 * after being fully killed/reopened rather than only within a single process lifetime.
 *
 * The session cookie arrives only in the login response's Set-Cookie header; if OkHttp
 * held it only in memory (the default when no CookieJar is set at all), force-closing
 * the app would lose it and the next launch would start logged out.
 */
class PersistentCookieJar(context: Context) : CookieJar {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // In-memory mirror of what's persisted, so loadForRequest() doesn't hit
    // SharedPreferences on every single outgoing request.
    private val cache: MutableMap<String, MutableMap<String, Cookie>> = HashMap()

    init {
        loadAll()
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Cookies are keyed by host and then by name, so two cookies with the same name but
        // different paths on one host overwrite each other.
        val hostCookies = cache.getOrPut(url.host) { HashMap() }
        cookies.forEach { cookie ->
            if (cookie.expiresAt <= System.currentTimeMillis()) {
                // An expiry at or before now is how a server deletes a cookie.
                hostCookies.remove(cookie.name) // server signaled deletion
            } else {
                hostCookies[cookie.name] = cookie
            }
        }
        // Writes run after every response, even when nothing changed.
        persist(url.host)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val hostCookies = cache[url.host] ?: return emptyList()
        val now = System.currentTimeMillis()
        var changed = false
        val valid = ArrayList<Cookie>()
        val iterator = hostCookies.values.iterator()
        while (iterator.hasNext()) {
            val cookie = iterator.next()
            // Expired cookies are dropped here, and the removal is written back.
            if (cookie.expiresAt <= now) {
                iterator.remove()
                changed = true
                continue
            }
            // matches() checks domain, path and the secure flag against this request.
            if (cookie.matches(url)) valid.add(cookie)
        }
        if (changed) persist(url.host)
        return valid
    }

    @Synchronized
    fun clear() {
        cache.clear()
        // apply() writes asynchronously and wipes every host at once.
        prefs.edit().clear().apply()
    }

    private fun persist(host: String) {
        val hostCookies = cache[host] ?: return
        // Only persistent cookies survive an app restart; session-only
        // cookies (no Max-Age/Expires) are skipped, matching browser behavior.
        val serialized = hostCookies.values
            .filter { it.persistent }
            .map { it.toString() }
            .toSet()
        if (serialized.isEmpty()) {
            // The key is removed rather than left holding an empty set, so loadAll() finds nothing
            // stale for this host.
            prefs.edit().remove(host).apply()
        } else {
            prefs.edit().putStringSet(host, serialized).apply()
        }
    }

    private fun loadAll() {
        val now = System.currentTimeMillis()
        for ((host, value) in prefs.all) {
            @Suppress("UNCHECKED_CAST")
            val serialized = value as? Set<String> ?: continue
            // Cookie.parse needs an HttpUrl for matching context; the scheme/path
            // don't matter here (matching is re-checked per-request in
            // loadForRequest()), so a fixed https URL for the host is fine.
            val url = "https://$host/".toHttpUrlOrNull() ?: continue
            // Entries that fail to parse are dropped silently. If two entries share a name,
            // associateBy keeps the last one.
            val parsed = serialized.mapNotNull { Cookie.parse(url, it) }
                .filter { it.expiresAt > now }
                .associateBy { it.name }
                .toMutableMap()
            // Hosts left with no live cookies are kept out of the cache, but their stored entry
            // stays until the next persist() for that host.
            if (parsed.isNotEmpty()) cache[host] = parsed
        }
    }

    private companion object {
        const val PREFS_NAME = "itr_cookie_store"
    }
}
