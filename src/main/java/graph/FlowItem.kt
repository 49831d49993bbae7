package graph

/** An item of a batching flow. */
interface FlowItem
