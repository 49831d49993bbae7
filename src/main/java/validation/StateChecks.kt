package validation

typealias StateChecks = Checks
