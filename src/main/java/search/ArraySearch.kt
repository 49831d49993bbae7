package search

import java.util.Arrays

object ArraySearch {
    /**
     * The index of the first element of the sorted, duplicate-free [array] at or above [value]:
     * array.size when there is none, or the last index when [stayInBounds].
     */
    fun ceilIndex(array: LongArray, value: Long, stayInBounds: Boolean): Int {
        val found = Arrays.binarySearch(array, value)
        // A miss gives minus the insertion point minus one; inv undoes that. In [10, 20, 30], 25
        // gives 2 and 35 gives 3, or 2 when staying in bounds.
        val index = if (found < 0) found.inv() else found
        return if (stayInBounds) minOf(index, array.size - 1) else index
    }
}
