package menu

/** Told when a menu closes or a submenu is to open. */
interface MenuPresenterCallback {
    /** True when this takes care of opening [subMenu]. */
    fun onOpenSubMenu(subMenu: MenuEntry?): Boolean

    /** [menu] closed; [allMenusAreClosing] when the whole menu tree is. */
    fun onCloseMenu(menu: MenuEntry?, allMenusAreClosing: Boolean)
}
