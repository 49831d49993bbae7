package securestorage

/** The parsed plug-in options: whether to skip saving the cipher choice, and biometric storage. */
class StorageOptions(val skipAlgorithmSave: Boolean = false, val biometric: Boolean = false)
