package com.fenvolio.propsbs.service;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Ubicacion;

/**
 * Altas y cambios de los catalogos sencillos (almacenes, ubicaciones) y la lectura de los codigos de
 * barras de balanza. Cada guardado corre en una transaccion de la aplicacion y devuelve la entidad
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
