package app.webview

/**
 * Generated equals and copy follow this order, with the version code first.
 */
data class UpdateRelease private constructor(
    val code: Long,
    val name: String,
    val url: String,
    val sha256: String,
    val changelog: String,
) {
    // Public constructor takes the version code last.
    constructor(name: String, url: String, sha256: String, changelog: String, code: Long) :
        this(code, name, url, sha256, changelog)
}
