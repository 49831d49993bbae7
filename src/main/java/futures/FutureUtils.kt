package futures

typealias FutureUtils = Futures
