package menu

/** A menu item, with the submenu it opens, if any. */
class RemovalTarget(@JvmField val enabled: Boolean, @JvmField val subMenu: MenuEntry?)
