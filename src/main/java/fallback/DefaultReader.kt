package fallback

import container.ContainerReader

/** The reader used when no other type is chosen. */
class DefaultReader : ContainerReader
