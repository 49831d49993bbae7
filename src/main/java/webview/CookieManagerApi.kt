package webview

import app.tasks.MultiTask
import lazyinit.LazyValue

/** The web view's CookieManager API; its channels use the codec of [registrar]. */
class CookieManagerApi(@JvmField val registrar: MultiTask?) {
    /** The registrar's instances by identifier, or the API's own without a registrar. */
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val instances = ((registrar?.secondary as LazyValue?)?.value ?: HashMap<Long, Any?>()) as MutableMap<Long, Any?>

    // An instance argument is its identifier, or the instance itself once the registrar's codec resolved it.
    fun instance(arg: Any?) = if (arg is Number) instances[arg.toLong()] else arg
}
