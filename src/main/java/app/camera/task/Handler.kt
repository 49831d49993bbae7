/*
 * An empty marker interface; implementing it adds no members.
 */
package app.camera.task

interface Handler
