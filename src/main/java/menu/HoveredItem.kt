package menu

/** A menu item, with the submenu it opens, if any. */
class HoveredItem(@JvmField val enabled: Boolean, @JvmField val subMenu: MenuEntry?)
