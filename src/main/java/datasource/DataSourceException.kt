package datasource

import java.io.IOException

/** A data source failed for [reason] (2008: the read position is out of range). */
class DataSourceException(@JvmField val reason: Int) : IOException()
