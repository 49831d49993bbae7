package channel

import messaging.ReplyCallback

/** Handles one decoded message of a basic channel and answers it through [reply]. */
interface MessageListener {
    /**
     * The message arrives already decoded, and reply takes the answer.
     */
    fun dispatchResult(message: Any?, reply: ReplyCallback)
}
