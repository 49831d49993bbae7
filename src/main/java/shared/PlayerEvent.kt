/*
 * An empty class with no state and no members.
 */
package shared

class PlayerEvent
