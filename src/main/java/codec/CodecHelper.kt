package codec

typealias CodecHelper = handler.CodecHelper
