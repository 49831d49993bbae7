package webview

import android.webkit.CookieManager
import android.webkit.WebView
import camerax.answer
import camerax.errorReply
import channel.MessageListener
import messaging.ReplyCallback

/** Serves CookieManager call [index]; the first argument is the instance. */
class CookieManagerHandler(private val api: CookieManagerApi, private val index: Int) : MessageListener {
    override fun dispatchResult(message: Any?, reply: ReplyCallback) {
        // The arguments must arrive as a List; any other message fails the cast.
        val args = message as List<*>
        // removeAllCookies answers once the removal is done, with whether any cookie was removed.
        if (index == 2) {
            // This call is kept outside answer because the reply comes later from the callback,
            // not from a return value. A failure before the callback turns into an error reply.
            try {
                (api.instance(args[0]) as CookieManager).removeAllCookies { reply.reply(listOf(it)) }
            } catch (e: Throwable) {
                reply.reply(errorReply(e))
            }
            return
        }
        answer(reply) {
            // The constructor call gives the identifier for the new instance.
            if (index == 0) {
                // Every identifier maps to the same process-wide CookieManager.
                api.instances[(args[0] as Number).toLong()] = CookieManager.getInstance()
                return@answer null
            }
            val cookieManager = api.instance(args[0]) as CookieManager
            when (index) {
                1 -> { cookieManager.setCookie(args[1] as String, args[2] as String?); null }
                // args[1] is the web view, given either as its identifier or as the instance
                // itself.
                3 -> { cookieManager.setAcceptThirdPartyCookies(api.instance(args[1]) as WebView, args[2] as Boolean); null }
                else -> cookieManager.getCookie(args[1] as String)
            }
        }
    }
}
