// Stands in for the shaded protobuf's obfuscated InvalidProtocolBufferException (Tink's internal
// copy, not a public class): the checked error of malformed input.
package com.google.crypto.tink.shaded.protobuf

import java.io.IOException

class C_2(message: String) : IOException(message)
