package keys

/** The base of all keys. */
abstract class Key
