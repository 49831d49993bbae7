package callbacks

import securestorage.ResultCallback

/** Told when a migration has finished, whichever way it went. */
interface CompletionCallback : ResultCallback
