/*
 * Pairs a camera id with its display label for device lists.
 */
package net.obvolia.anydisplay.protocol

data class CameraViewDevice(
    val id: String,
    val label: String,
)
