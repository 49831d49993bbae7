package channel

typealias BinaryMessenger = plugin.BinaryMessenger
