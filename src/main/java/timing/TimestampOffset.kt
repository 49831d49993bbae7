package timing

/** The timestamp, in microseconds, that the first sample is moved to. */
class TimestampOffset(firstSampleUs: Long)
