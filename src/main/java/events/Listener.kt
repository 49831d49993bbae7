package events

import android.view.MenuItem
import menu.HoveredItem
import menu.MenuEntry

/** Hover on the items of a cascading menu. */
interface Listener {
    /** The pointer left [item] of [menu]. */
    fun onItemHoverExit(menu: MenuEntry?, item: MenuItem?)

    /** The pointer entered [item] of [menu]. */
    fun onItemHoverEnter(menu: MenuEntry?, item: HoveredItem?)
}
