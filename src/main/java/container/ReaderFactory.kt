package container

interface ReaderFactory {
    fun createReaders(): Array<ContainerReader>
}
