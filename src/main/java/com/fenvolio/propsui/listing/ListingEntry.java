package com.fenvolio.propsui.listing;

/**
 * Renglon de un listado de tablero (tipo de {@code getEntries(int)} de las ventanas de tablero): ninguna
 * pantalla lo construye todavia.
 */
public class ListingEntry {
}
