package ciphers

/** The key cipher of biometric storage: its key store key needs the user's authentication. */
class BiometricCipher : KeyStoreCipher(false, true)
