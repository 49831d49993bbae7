package lookup

/** A style: named attributes, merged from the styles it refers to. */
class LookupGroup {
    @JvmField
    val attributes = HashMap<String, Any?>()

    // An attribute already set wins over a merged one; an unknown style (null) adds nothing.
    fun add(other: LookupGroup?): LookupGroup {
        other?.attributes?.forEach { (name, value) -> attributes.putIfAbsent(name, value) }
        // Returns this so merges chain. The first merge wins, and a null attribute counts as
        // unset, since putIfAbsent replaces it.
        return this
    }
}
