package ttml

/** Marks text to be removed from a cue, with the text it covers. */
class SpanMarker
