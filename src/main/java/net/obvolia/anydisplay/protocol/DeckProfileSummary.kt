package net.obvolia.anydisplay.protocol

/** A profile as the phone's launcher sees it — id, name, and optional icon. */
data class DeckProfileSummary(val id: String, val name: String, val iconHash: String? = null)
