package com.fenvolio.propsui.listing;

/**
 * Grupo de renglones de un listado de tablero (tipo de {@code getGroups()} de las ventanas de tablero):
 * ninguna pantalla lo construye todavia.
 */
public class ListingGroup {
}
