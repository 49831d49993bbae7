package menu

/** A menu; closing it or opening a submenu goes through [presenter]. */
open class MenuEntry {
    @JvmField
    var presenter: MenuPresenterCallback? = null

    /** The top menu; a submenu reaches it through its parent. */
    open fun getRootMenu(): MenuEntry = this

    fun close(closeAllMenus: Boolean) {
        // With no presenter, closing and opening a submenu do nothing.
        presenter?.onCloseMenu(this, closeAllMenus)
    }

    fun openSubMenu(subMenu: MenuEntry) {
        presenter?.onOpenSubMenu(subMenu)
    }
}
