package container

/** Reads one kind of media container. */
interface ContainerReader
