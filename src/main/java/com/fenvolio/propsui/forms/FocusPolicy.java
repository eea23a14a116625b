package com.fenvolio.propsui.forms;

import com.fenvolio.propsui.form.FocusOrder;

/** Orden de foco con el nombre que usa la captura de entradas de capital; es un {@link FocusOrder}. */
public class FocusPolicy extends FocusOrder {
}
