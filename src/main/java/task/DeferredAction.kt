package task

import menu.EntryInfo
import menu.HoveredItem
import menu.MenuEntry
import videoplayer.bridge.MultiplexAdapter

/**
 * Kind 1: the delayed action of a hovered menu item. The menu open at the next level closes, then
 * the item's submenu opens if the item is enabled.
 */
class DeferredAction(
    adapter: MultiplexAdapter,
    private val next: EntryInfo?,
    private val item: HoveredItem?,
    private val menu: MenuEntry?,
    kind: Int,
) : Runnable {
    override fun run() {
        // Only the next level closes, not the whole menu.
        next?.entry?.close(false)
        // item and menu must be set; a null one throws NullPointerException.
        val subMenu = item!!.subMenu
        // A disabled item, or one without a submenu, only closes the next level.
        if (item.enabled && subMenu != null) menu!!.openSubMenu(subMenu)
    }
}
