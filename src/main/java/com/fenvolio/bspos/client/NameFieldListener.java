package com.fenvolio.bspos.client;

import javax.swing.text.JTextComponent;

/**
 * Al capturar el nombre de un cliente nuevo sugiere los clientes ya dados de alta con ese nombre;
 * elegir uno lo abre en el formulario, en vez de dar de alta un duplicado.
 */
public class NameFieldListener extends ClientSearch {

    /**
     * Everything beyond binding the name field to the panel comes from ClientSearch.
     */
    public NameFieldListener(JTextComponent nameField, CustomerPanel panel) {
        super(nameField, panel);
    }
}
