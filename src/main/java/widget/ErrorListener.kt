/*
 * A marker interface with no members, so implementing it needs nothing.
 */
package widget

interface ErrorListener
