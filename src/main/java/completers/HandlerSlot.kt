package completers

/** An edge between two nodes; [handler] takes what arrives on it. */
class HandlerSlot {
    var handler: Any? = null
}
