package core

/** Told about capture progress; the default ignores it. */
abstract class CaptureCallback {
    open fun onCaptureCompleted(result: Any?) {}
}
