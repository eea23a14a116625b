package com.fenvolio.propsui.autocomplete;

import javax.swing.text.JTextComponent;

/**
 * Variante de {@link AutoComplete} con el vocabulario de los buscadores de clientes:
 * {@link #textComponent}, {@link #searchSuggestions()} y {@link #onItemSelected(Object)}.
 */
public abstract class AutoCompleter extends AutoComplete {

    /**
     * The same component the superclass receives, kept under the name the customer search code
     * uses.
     */
    protected final JTextComponent textComponent;

    public AutoCompleter(JTextComponent component) {
        super(component);
        this.textComponent = component;
    }

    /** Llena {@link #suggestionList} con lo que corresponde al texto actual; falso si no hay que mostrar nada. */
    protected abstract boolean searchSuggestions();

    /** El usuario eligio una sugerencia. */
    protected abstract void onItemSelected(Object value);

    /**
     * Bridges the superclass hook to this class's vocabulary and passes the boolean through
     * unchanged.
     */
    @Override
    protected boolean updateSuggestions() {
        return searchSuggestions();
    }

    @Override
    protected void onSelected(Object value) {
        onItemSelected(value);
    }
}
