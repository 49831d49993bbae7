package loader

/** A load of [dataSpec] through [dataSource], of data [type]; [result] is what it parsed. */
class LoadableImpl(
    @JvmField val dataSpec: DataSpec,
    @JvmField val dataSource: DataSource,
    @JvmField val type: Int,
) : Loadable {
    /**
     * Stays null until the load has parsed something.
     */
    @JvmField
    var result: Any? = null
}
