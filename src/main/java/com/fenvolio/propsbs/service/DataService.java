package com.fenvolio.propsbs.service;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.CatSatUm;
import com.fenvolio.propsbs.persist.Etiqueta;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Talla;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.persist.UnidadM;

/**
 * Altas y cambios de los catalogos sencillos (almacenes, ubicaciones, etiquetas, unidades de medida,
 * tallas) y la lectura de los codigos de barras de balanza. Cada guardado corre en una transaccion de la aplicacion y devuelve la entidad
 * guardada (con su id, si es nueva).
 */
public final class DataService {

    private DataService() {
    }

    /**
     * Guarda un almacen: uno nuevo si {@code warehouse} es null (de la sucursal dada), o los cambios del
     * existente (que conserva su sucursal).
     */
    public static Almacen saveWarehouse(boolean selling, boolean active, String name, Sucursal branch,
            Almacen warehouse) throws AppException {
        Almacen[] saved = new Almacen[1];
        AppContext.persistence.execute(em -> {
            Almacen target = warehouse == null ? new Almacen() : em.merge(warehouse);
            target.setName(name.trim());
            target.setActive(active);
            target.setSelling(selling);
            if (target.getBranch() == null) {
                target.setBranch(em.find(Sucursal.class, branch.getId()));
            }
            if (warehouse == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Guarda una ubicacion: una nueva si {@code ubicacion} es null (de la sucursal con ese id), o los
     * cambios de la existente (que conserva su sucursal).
     */
    public static Ubicacion saveUbicacion(boolean active, String name, Integer branchId, Ubicacion ubicacion)
            throws AppException {
        Ubicacion[] saved = new Ubicacion[1];
        AppContext.persistence.execute(em -> {
            Ubicacion target = ubicacion == null ? new Ubicacion() : em.merge(ubicacion);
            target.setName(name.trim());
            target.setActive(active);
            if (target.getBranch() == null) {
                target.setBranch(em.find(Sucursal.class, branchId));
            }
            if (ubicacion == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Guarda una etiqueta: una nueva si {@code tag} es null, o los cambios de la existente.
     *
     * @param colorHex color de la etiqueta, {@code "#RRGGBB"}
     */
    public static Etiqueta save(String colorHex, String name, boolean active, Etiqueta tag) throws AppException {
        Etiqueta[] saved = new Etiqueta[1];
        AppContext.persistence.execute(em -> {
            Etiqueta target = tag == null ? new Etiqueta() : em.merge(tag);
            target.setName(name.trim());
            target.setColor(colorHex);
            target.setActive(active);
            if (tag == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Guarda una unidad de medida: una nueva si {@code unit} es null, o los cambios de la existente. El
     * codigo no puede repetirse (sin distinguir mayusculas): con el se busca la unidad.
     *
     * @param satUnit clave SAT de la unidad (para las facturas), o null
     * @param box     si la unidad es una caja
     * @param tick    si la unidad lleva marca
     */
    public static UnidadM save(String name, String code, CatSatUm satUnit, boolean active, boolean box, boolean tick,
            UnidadM unit) throws AppException {
        UnidadM same = UnidadM.findByKey(code);
        if (same != null && (unit == null || !same.getId().equals(unit.getId()))) {
            throw new BusinessException("unit code already exists");
        }
        UnidadM[] saved = new UnidadM[1];
        AppContext.persistence.execute(em -> {
            UnidadM target = unit == null ? new UnidadM() : em.merge(unit);
            target.setName(name.trim());
            target.setCode(code.trim());
            target.setSatUnit(satUnit == null ? null : em.find(CatSatUm.class, satUnit.getId()));
            target.setActive(active);
            target.setBox(box);
            target.setTick(tick);
            if (unit == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /** Guarda una talla (variedad): una nueva si {@code talla} es null, o los cambios de la existente. */
    public static Talla saveTalla(String name, boolean active, Talla talla) throws AppException {
        Talla[] saved = new Talla[1];
        AppContext.persistence.execute(em -> {
            Talla target = talla == null ? new Talla() : em.merge(talla);
            target.setName(name.trim());
            target.setActive(active);
            if (talla == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Verdadero si el texto es un codigo de barras de balanza: un EAN-13 de peso variable, de 13 digitos,
     * que empieza con "2" y cuyo digito verificador es correcto. Ver {@link #parseWeightBarcode(String)}.
     */
    public static boolean isWeightBarcode(String text) {
        if (text == null) {
            return false;
        }
        String code = text.trim();
        if (code.length() != 13 || code.charAt(0) != '2') {
            return false;
        }
        for (int i = 0; i < 13; i++) {
            if (!Character.isDigit(code.charAt(i))) {
                return false;
            }
        }
        return checkDigit(code) == code.charAt(12) - '0';
    }

    /**
     * Lee un codigo de balanza EAN-13 con el formato comun de peso variable {@code 2F PPPPP WWWWW C}:
     * prefijo "2" y un digito de formato (20..29), la clave del producto en cinco digitos (posiciones 3 a 7,
     * tal cual, con sus ceros a la izquierda), el peso en gramos en cinco digitos (posiciones 8 a 12; la
     * cantidad es ese numero entre 1000, en kilos: "01250" son 1.250 kg) y el digito verificador.
     *
     * @throws AppException si el texto no es un codigo de balanza ({@link #isWeightBarcode(String)})
     */
    public static WeightBarcode parseWeightBarcode(String text) throws AppException {
        if (!isWeightBarcode(text)) {
            throw new AppException("invalid weight barcode");
        }
        String code = text.trim();
        return new WeightBarcode(code.substring(2, 7), new BigDecimal(code.substring(7, 12)).movePointLeft(3));
    }

    /** Digito verificador EAN-13 de los primeros 12 digitos. */
    private static int checkDigit(String code) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int digit = code.charAt(i) - '0';
            sum += (i % 2 == 0) ? digit : digit * 3;
        }
        return (10 - sum % 10) % 10;
    }
}
