package core

/** A camera's metadata. */
interface CameraModeValue
