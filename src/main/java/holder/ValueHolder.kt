package holder

class ValueHolder(@JvmField val value: Any?)
