package ttml

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Pair
import cues.CaptionText
import java.util.TreeMap
import java.util.TreeSet

/**
 * A node of a TTML document: an element ([tag] "p", "span", "br", "div", ...) or, with a null tag,
 * a run of [text]. Times are in microseconds, [UNSET] leaving a bound open. A node in region ""
 * takes its parent's region. Its [styleIds] name global styles: functions giving the span to set.
 */
class TextLayout(
    val tag: String?,
    val text: String?,
    val startUs: Long,
    val endUs: Long,
    val regionId: String,
    val imageId: String?,
    val styleIds: List<String>,
    val children: List<TextLayout>
) {
    // Where this node's text starts and ends in each region's output, from the last collectText.
    private val starts = HashMap<Any?, Int>()
    private val ends = HashMap<Any?, Int>()

    /**
     * Half-open: active from startUs up to, but not at, endUs.
     */
    private fun isActive(t: Long) = (startUs == UNSET || startUs <= t) && (endUs == UNSET || t < endUs)

    private fun resolve(inherited: String?) = if (regionId.isEmpty()) inherited else regionId

    private fun textOf(region: String?, out: TreeMap<Any?, Any?>) =
        (out.getOrPut(region) { CaptionText().apply { text = SpannableStringBuilder() } } as CaptionText).text
            as SpannableStringBuilder

    /** Paragraphs, what they hold, and image divs bring their start and end times. */
    fun collectEventTimes(out: TreeSet<Long>, descendsP: Boolean) {
        val isP = tag == "p"
        // Inside a paragraph every node's times count; outside one, only image divs add theirs.
        if (descendsP || isP || (tag == "div" && imageId != null)) {
            if (startUs != UNSET) out.add(startUs)
            if (endUs != UNSET) out.add(endUs)
        }
        for (c in children) c.collectEventTimes(out, descendsP || isP)
    }

    /** Adds a Pair(region, image id) for each image div active at [timeUs]. */
    fun collectImages(timeUs: Long, region: String?, out: MutableList<Any?>) {
        val r = resolve(region)
        // An active image div stops the descent; otherwise its children are searched, inactive
        // image divs included.
        if (isActive(timeUs) && tag == "div" && imageId != null) out.add(Pair(r, imageId))
        else for (c in children) c.collectImages(timeUs, r, out)
    }

    /** Appends the text inside paragraphs active at [timeUs] to its region's CaptionText in [out]. */
    fun collectText(timeUs: Long, descendsP: Boolean, region: String?, out: TreeMap<Any?, Any?>) {
        // Cleared first, so a node inactive at this time keeps no stale offsets for applyStyles.
        starts.clear()
        ends.clear()
        val r = resolve(region)
        // Text and br add only inside a paragraph, whatever their own times are.
        if (tag == null && descendsP) textOf(r, out).append(text)
        else if (tag == "br" && descendsP) textOf(r, out).append('\n')
        else if (isActive(timeUs)) {
            // Region lengths before the children run; together with ends they bound this node's
            // added text.
            for ((k, v) in out) starts[k] = ((v as CaptionText).text as SpannableStringBuilder).length
            val isP = tag == "p"
            for (c in children) c.collectText(timeUs, descendsP || isP, r, out)
            if (isP) {
                // A paragraph ends with one line break, trailing spaces aside.
                val sb = textOf(r, out)
                var i = sb.length - 1
                // Trailing spaces are skipped: "hi  " gains "\n", while "hi\n " stays as it is.
                while (i >= 0 && sb[i] == ' ') i--
                if (i >= 0 && sb[i] != '\n') sb.append('\n')
            }
            for ((k, v) in out) ends[k] = ((v as CaptionText).text as SpannableStringBuilder).length
        }
    }

    /** Sets the spans of each node's styles over the text it added at [timeUs]. */
    @Suppress("UNCHECKED_CAST")
    fun applyStyles(
        timeUs: Long,
        globalStyles: Map<*, *>,
        regions: HashMap<Any?, Any?>,
        region: String?,
        out: TreeMap<Any?, Any?>
    ) {
        // Must follow collectText at the same time, since ends come from that call.
        if (!isActive(timeUs)) return
        for ((k, end) in ends) {
            // A region the children created had no recorded start, so its span starts at 0.
            val start = starts[k] ?: 0
            if (start == end) continue
            val sb = (out[k] as CaptionText).text as SpannableStringBuilder
            for (id in styleIds) {
                val span = (globalStyles[id] as (() -> Any)?)?.invoke() ?: continue
                // Text grown from length 2 to 5 gives the span [2, 5), and exclusive spans do not
                // stretch over later appends.
                sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        for (c in children) c.applyStyles(timeUs, globalStyles, regions, resolve(region), out)
    }

    companion object {
        const val UNSET = Long.MIN_VALUE + 1
    }
}
