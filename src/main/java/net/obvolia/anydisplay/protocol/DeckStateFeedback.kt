package net.obvolia.anydisplay.protocol

// Structured feedback for a tap on a deck button.
data class DeckStateFeedback(val buttonId: String, val kind: String, val error: String?)
