package callbacks

/** A processing stage: 24 encode, 25 result, 26 convert, 27 crop, 28 YUV, 29 save. */
class ProcessingStage(role: Int)
