package com.fenvolio.propsui.frames;

import com.fenvolio.propsui.forms.FormFrame;

/**
 * Pantalla interna del escritorio principal con el nombre que usan algunas pantallas (asistencia,
 * prestaciones, existencias). Es un {@link FormFrame}: se abre con {@code MainFrame.openFrame} y tiene
 * sus mismos ganchos de cierre.
 */
public abstract class BaseFrame extends FormFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Adds nothing to FormFrame; both constructors pass straight through, so the close hooks and
     * refresh on open behave the same.
     */
    public BaseFrame() {
        super();
    }

    public BaseFrame(String title) {
        super(title);
    }
}
