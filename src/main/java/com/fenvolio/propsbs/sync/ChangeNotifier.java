package com.fenvolio.propsbs.sync;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Aviso, dentro de la aplicacion, de que una entidad (un producto) cambio fuera de la pantalla que la
 * muestra, para que las pantallas y memorias que la tienen la vuelvan a leer. Las pantallas se suscriben
 * con {@link #addListener(Listener)} y se quitan al cerrarse con {@link #removeListener(Listener)}.
 */
public final class ChangeNotifier {

    /** Quien quiere enterarse de los cambios. */
    public interface Listener {

        /**
         * @param imageChanged el cambio fue de la imagen
         * @param entity       la entidad ya guardada
         */
        void changed(boolean imageChanged, Object entity);
    }

    /**
     * Copy-on-write lets a listener add or remove listeners while notifyChange is looping, without
     * a ConcurrentModificationException. The loop sees the list as it was when it began.
     */
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private ChangeNotifier() {
    }

    public static void addListener(Listener listener) {
        // Null listeners are ignored. A listener added twice is called twice and needs two
        // removals.
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * Avisa a los suscritos que la entidad cambio; un suscrito que falla no impide avisar a los demas.
     *
     * @param imageChanged el cambio fue de la imagen
     */
    public static void notifyChange(boolean imageChanged, Object entity) {
        // A null entity is dropped, so listeners never receive null.
        if (entity == null) {
            return;
        }
        for (Listener listener : LISTENERS) {
            try {
                listener.changed(imageChanged, entity);
            } catch (RuntimeException ex) {
                // Only runtime exceptions are caught; an Error from a listener still stops the
                // loop.
                Logger.getGlobal().log(Level.WARNING, ex.getMessage(), ex);
            }
        }
    }
}
