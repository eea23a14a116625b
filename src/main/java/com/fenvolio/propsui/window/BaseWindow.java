package com.fenvolio.propsui.window;

import com.fenvolio.propsui.forms.FormFrame;

/**
 * Pantalla interna del escritorio principal con el nombre que usa el tablero de pesadas. Es un
 * {@link FormFrame}: se abre con {@code MainFrame.openFrame} y tiene sus mismos ganchos
 * ({@code refresh()} al abrirse, ganchos de cierre).
 */
public abstract class BaseWindow extends FormFrame {

    private static final long serialVersionUID = 1L;

    public BaseWindow() {
        super();
    }

    public BaseWindow(String title) {
        super(title);
    }
}
