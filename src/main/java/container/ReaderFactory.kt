package container

interface ReaderFactory {
    fun createRules(): Array<ContainerReader>
}
