package messaging

typealias MessageStream = plugin.BinaryMessenger
