/*
 * An interface with no members; implementing it adds no methods.
 */
package render

interface RendererRegistry
