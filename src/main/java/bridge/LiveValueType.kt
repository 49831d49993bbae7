/*
 * The two types the other side can read a LiveValue as.
 */
package bridge

enum class LiveValueType { CAMERA_STATE, ZOOM_STATE }
