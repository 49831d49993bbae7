package aead

import com.google.crypto.tink.Aead

/** Authenticated encryption with associated data. */
interface AeadPrimitive : Aead
