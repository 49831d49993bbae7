package graph

/** The graph of a camera's streams, handed to its sessions. */
class StreamGraphInfo
