package net.obvolia.anydisplay.protocol

/** The resolved state of a single deck button. */
data class DeckStateButton(val id: String, val active: Boolean, val label: String?)
