package widget

import menu.MenuEntry
import menu.MenuPresenterCallback

/** The presenter of [menu]; [callback] is told about its submenus and closing. */
class MenuHost(@JvmField val menu: MenuEntry?, @JvmField var callback: MenuPresenterCallback?)
