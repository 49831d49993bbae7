package registry

/** A registry a plug-in binding hands to plug-ins. */
interface RegistryHandle
