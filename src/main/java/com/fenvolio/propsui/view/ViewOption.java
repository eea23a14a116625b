package com.fenvolio.propsui.view;

/**
 * Opcion de vista de un tablero (tipo de {@code getViewOption(int)} de las ventanas de tablero): ninguna
 * pantalla la construye todavia.
 */
public class ViewOption {
}
