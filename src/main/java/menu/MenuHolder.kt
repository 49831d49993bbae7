package menu

import android.os.Handler

/** A cascading menu: its shown levels, top first, and the handler of its hover actions. */
class MenuHolder(@JvmField val handler: Handler) {
    /**
     * Index 0 is the top menu; deeper levels follow it.
     */
    @JvmField
    val items = ArrayList<EntryInfo>()
}
