package com.fenvolio.propsui.listing;

/**
 * Columna de un listado de tablero (tipo de {@code getColumns()} de las ventanas de tablero, por ejemplo
 * {@code WeighingBoard}): ninguna pantalla la construye todavia; el tablero de pesadas no tiene columnas.
 */
public class ListingColumn {
}
