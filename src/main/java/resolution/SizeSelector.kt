package resolution

/** Chooses a resolution by its [strategy] (null for the default). */
class SizeSelector(@JvmField val strategy: Any?)
