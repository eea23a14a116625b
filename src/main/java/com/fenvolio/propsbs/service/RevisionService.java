package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.InventarioRevision;
import com.fenvolio.propsbs.persist.InventarioRevisionDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Ubicacion;

/**
 * Revision (conteo fisico) del inventario de un almacen: se crea con los productos a contar, se cuenta
 * ({@link #count}, {@link #updateQuantity}) y al aplicarla la existencia del almacen queda igual a lo contado.
 * Estados: "save" (guardada), "active" (abierta para contar), "finish" (aplicada) y "canceled".
 */
public interface RevisionService {

    /** Nueva revision con los productos colocados en las ubicaciones. */
    void createByLocations(List<Ubicacion> locations, Almacen warehouse) throws AppException;

    /** Nueva revision con los productos de las categorias. */
    void createByCategories(List<Categoria> categories, Almacen warehouse) throws AppException;

    /** Nueva revision vacia: los productos se agregan al contarlos. */
    void createPartial(Almacen warehouse) throws AppException;

    /** Nueva revision con todos los productos activos que llevan existencia. */
    void createGlobal(Almacen warehouse) throws AppException;

    /** Cancela la revision (una revision aplicada no se cancela). */
    void remove() throws AppException;

    /** La revision creada o la que se trabaja. */
    InventarioRevision getRevision();

    /** Abre la revision para contar ("active" si se puede contar) y da sus productos. */
    List<InventarioRevisionDet> open() throws AppException;

    /** Suma la cantidad contada al producto (lo agrega a la revision si no estaba); da su renglon. */
    InventarioRevisionDet count(Producto product, BigDecimal quantity) throws AppException;

    /** Cambia la cantidad contada del renglon (null: sin contar). */
    void updateQuantity(BigDecimal quantity, InventarioRevisionDet detail) throws AppException;

    /** Aplica la revision: ajusta la existencia de cada producto contado a lo contado y la termina. */
    void apply() throws AppException;

    /** Deja la revision que se estaba contando como guardada. */
    void close() throws AppException;

    /** La revision se puede contar: no esta aplicada ni cancelada. */
    boolean isEditable();
}
