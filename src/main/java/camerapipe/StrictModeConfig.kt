package camerapipe

/** The strict-mode settings handed to sessions. */
class StrictModeConfig
