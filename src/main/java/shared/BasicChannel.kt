package shared

typealias BasicChannel = channels.BiometricCallback
