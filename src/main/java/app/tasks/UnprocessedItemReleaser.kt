package app.tasks

/** Takes the items a batching flow will never process, to release them. */
interface UnprocessedItemReleaser : (List<Any?>) -> Any?
