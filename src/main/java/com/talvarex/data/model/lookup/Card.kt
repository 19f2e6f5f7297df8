package com.talvarex.data.model.lookup

/**
 * A card returned by a lookup.
 *
 * @property id The card's unique technical identifier.
 */
data class Card(val id: String)
