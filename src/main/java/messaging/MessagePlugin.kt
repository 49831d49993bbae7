package messaging

typealias MessagePlugin = plugin.MessagePlugin
