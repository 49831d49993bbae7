/*
 * An interface with no members; implementing it adds no methods.
 */
package shared

interface MediaPeriod
