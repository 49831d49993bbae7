/*
 * Takes flags and caption formats but stores neither; it has no members.
 */
package payload

class PayloadReaderFactory(flags: Int, captionFormats: List<*>)
