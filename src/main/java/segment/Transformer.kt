/*
 * An interface with no members; implementing it adds no methods.
 */
package segment

interface Transformer
