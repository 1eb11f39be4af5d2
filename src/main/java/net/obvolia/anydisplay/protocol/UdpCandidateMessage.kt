/*
 * Holds one UDP candidate as an address, a port and a type string.
 */
package net.obvolia.anydisplay.protocol

data class UdpCandidateMessage(
  val address: String,
  val port: Int,
  val type: String,
)
