package menu

/** A menu; closing it or opening a submenu goes through [presenter]. */
open class MenuEntry {
    @JvmField
    var presenter: Presenter? = null

    /** The top menu; a submenu reaches it through its parent. */
    open fun getRootMenu(): MenuEntry = this

    fun close(closeAllMenus: Boolean) {
        presenter?.onEnabledChanged(this, closeAllMenus)
    }

    /** True when the presenter opened [subMenu]. */
    fun openSubMenu(subMenu: MenuEntry): Boolean = presenter?.canReplace(subMenu) ?: false
}
