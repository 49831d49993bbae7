package menu

import android.view.MenuItem

/** A submenu of [parentMenu], opened from [item]. */
class SubMenu(@JvmField val parentMenu: MenuEntry, @JvmField val item: MenuItem?) : MenuEntry() {
    /**
     * Follows parents upward until a MenuEntry that is not a SubMenu.
     */
    override fun getRootMenu(): MenuEntry = parentMenu.getRootMenu()
}
