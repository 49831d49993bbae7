package app.tasks

/** Takes the items a batching flow will never process, to release them. */
interface DeferrableSurfaceSource : (List<Any?>) -> Any?
