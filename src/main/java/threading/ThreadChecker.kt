package threading

/** The base of all keys. */
abstract class ThreadChecker
