package values

/** A request token; providers may ignore it. */
class Request
