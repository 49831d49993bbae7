package menu

/** One shown level of a cascading menu. */
class EntryInfo(@JvmField val entry: MenuEntry?)
