package readers

import container.ContainerReader
import parsing.Parsers
import payload.PayloadReaderFactory
import timing.TimestampOffset

/** The transport-stream reader: [mode] 1 reads a single program. */
class TransportReader(
    mode: Int,
    flags: Int,
    parsers: Parsers,
    offset: TimestampOffset,
    payloads: PayloadReaderFactory
) : ContainerReader
