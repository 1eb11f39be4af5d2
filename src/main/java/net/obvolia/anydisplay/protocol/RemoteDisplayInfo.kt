/*
 * Holds one remote display's id, name, width, height and primary flag.
 */
package net.obvolia.anydisplay.protocol

data class RemoteDisplayInfo(
    val id: String,
    val name: String,
    val width: Int,
    val height: Int,
    val primary: Boolean,
)
