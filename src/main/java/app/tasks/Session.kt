package app.tasks

/** A camera capture session. */
interface Session
