package webview

/** The host of the web-view proxy APIs. */
interface ProxyApiHost
