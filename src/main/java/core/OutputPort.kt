package core

/** The camera an input comes from. */
interface OutputPort
