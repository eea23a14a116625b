package com.fenvolio.propsbs.excel;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Departamento;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.UnidadM;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.text.Message;

import jakarta.persistence.EntityManager;

/**
 * Importa productos de la primera hoja de un libro de Excel (.xls o .xlsx), un producto por renglon:
 * <pre>
 * *Clave | *Nombre | *Tipo | Departamento | *Categoria | *UM Venta | IVA | IEPS | Porc IEPS | Tomar Peso | Granel
 * </pre>
 * Tipo: P = producto, S = servicio, Q = paquete. IVA, IEPS, Tomar Peso y Granel: S = aplica, N = no aplica
 * (vacio = N). El departamento y la categoria se buscan por nombre (la categoria tambien por su codigo), la
 * unidad por su codigo o su nombre. Un primer renglon cuya primera celda dice "Clave" es el encabezado.
 * Los renglones con errores no se importan; {@link #read()} regresa sus mensajes.
 */
public class ExcelReader {

    private static final int CODE = 0;
    private static final int NAME = 1;
    private static final int TYPE = 2;
    private static final int DEPARTMENT = 3;
    private static final int CATEGORY = 4;
    private static final int UNIT = 5;
    private static final int TAX = 6;
    private static final int SPECIAL_TAX = 7;
    private static final int SPECIAL_TAX_RATE = 8;
    private static final int WEIGHT = 9;
    /**
     * Columns A to K in order; isEmpty scans exactly this range.
     */
    private static final int BULK = 10;

    private final String fileName;
    /** La sesion del usuario que importa */
    private final Session session;
    private final DataFormatter formatter = new DataFormatter();

    public ExcelReader(String fileName, Session session) {
        this.fileName = fileName;
        this.session = session;
    }

    /**
     * Lee el libro y da de alta los productos validos en una sola transaccion.
     *
     * @return los mensajes de los renglones que no se importaron, uno por linea (vacio si no hubo errores)
     */
    public String read() throws AppException {
        // Checked before the file is opened.
        if (session == null || session.user == null) {
            throw new AppException("there is no active session");
        }
        File file = new File(fileName);
        if (!file.isFile()) {
            throw new AppException(Message.bundle.format("file {0} does not exist", fileName));
        }
        StringBuilder errors = new StringBuilder();
        // Opened read-only and with no password, so the workbook file is not modified.
        try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
            if (workbook.getNumberOfSheets() == 0) {
                throw new AppException("the file has no sheets");
            }
            Sheet sheet = workbook.getSheetAt(0);
            // All rows share one transaction. A row with errors returns a message instead of
            // throwing, so the valid rows are still saved.
            AppContext.persistence.execute(em -> {
                Set<String> codes = new HashSet<>();
                boolean first = true;
                // The sheet iterator skips rows that were never created. Rows whose cells are all
                // blank are skipped here.
                for (Row row : sheet) {
                    if (isEmpty(row)) {
                        continue;
                    }
                    // Only the first non-empty row can be a header. "*Clave" also matches, in any
                    // letter case.
                    if (first) {
                        first = false;
                        if ("clave".equalsIgnoreCase(text(row, CODE).replace("*", "").trim())) {
                            continue;
                        }
                    }
                    String error = importRow(em, row, codes);
                    if (error != null) {
                        // getRowNum is zero-based; adding 1 gives the row number Excel shows.
                        errors.append(Message.bundle.format("row {0}: {1}", row.getRowNum() + 1, error)).append('\n');
                    }
                }
            });
        } catch (IOException | RuntimeException ex) {
            // I/O and runtime failures, including database ones, surface as a single "cant read
            // the file" error with the cause attached.
            throw new AppException("cant read the file", ex);
        }
        return errors.toString();
    }

    /** Valida el renglon y da de alta su producto; regresa el mensaje de error o null. */
    private String importRow(EntityManager em, Row row, Set<String> codes) {
        String code = text(row, CODE);
        String name = text(row, NAME);
        // Uppercased so that p, s and q are accepted.
        String typeText = text(row, TYPE).toUpperCase();
        String categoryText = text(row, CATEGORY);
        String unitText = text(row, UNIT);
        if (code.isEmpty()) {
            return Message.bundle.translate("the code is required");
        }
        if (name.isEmpty()) {
            return Message.bundle.translate("the name is required");
        }
        String type;
        switch (typeText) {
            case "P": type = "product"; break;
            case "S": type = "service"; break;
            case "Q": type = "package"; break;
            default: return Message.bundle.format("type {0} is not valid (P, S or Q)", typeText);
        }
        if (categoryText.isEmpty()) {
            return Message.bundle.translate("the category is required");
        }
        if (unitText.isEmpty()) {
            return Message.bundle.translate("the unit is required");
        }
        Boolean taxed = flag(row, TAX);
        Boolean specialTax = flag(row, SPECIAL_TAX);
        Boolean weighed = flag(row, WEIGHT);
        Boolean bulk = flag(row, BULK);
        if (taxed == null || specialTax == null || weighed == null || bulk == null) {
            return Message.bundle.translate("IVA, IEPS, take weight and bulk allow S or N");
        }
        BigDecimal specialTaxRate = null;
        // The rate is required, and must be above zero, only when IEPS is S. "8%" reads as 8. With
        // IEPS N, the product gets a null rate.
        if (specialTax) {
            try {
                specialTaxRate = new BigDecimal(text(row, SPECIAL_TAX_RATE).replace("%", "").trim());
            } catch (NumberFormatException ex) {
                return Message.bundle.translate("the IEPS percentage is not valid");
            }
            if (specialTaxRate.signum() <= 0) {
                return Message.bundle.translate("the IEPS percentage is not valid");
            }
        }
        // The set holds the uppercased codes already seen in this file. It catches repeats whether
        // or not earlier rows are visible to the query yet. Both checks ignore case.
        if (!codes.add(code.toUpperCase())
                || !em.createQuery("SELECT p FROM Producto p WHERE UPPER(p.codigo) = UPPER(?1)")
                        .setParameter(1, code).setMaxResults(1).getResultList().isEmpty()) {
            return Message.bundle.format("the code {0} already exists", code);
        }
        // A category matches by name or code; with several matches, the lowest id wins. The unit
        // follows the same rule, and the department matches by name only.
        Categoria category = first(em.createQuery("SELECT c FROM Categoria c WHERE UPPER(c.nombre) = UPPER(?1)"
                + " OR UPPER(c.codigo) = UPPER(?1) ORDER BY c.id", Categoria.class).setParameter(1, categoryText)
                .setMaxResults(1).getResultList());
        if (category == null) {
            return Message.bundle.format("the category {0} does not exist", categoryText);
        }
        Departamento department = null;
        String departmentText = text(row, DEPARTMENT);
        // The department is optional; a blank cell leaves it null.
        if (!departmentText.isEmpty()) {
            department = first(em.createQuery("SELECT d FROM Departamento d WHERE UPPER(d.nombre) = UPPER(?1)"
                    + " ORDER BY d.id", Departamento.class).setParameter(1, departmentText)
                    .setMaxResults(1).getResultList());
            if (department == null) {
                return Message.bundle.format("the department {0} does not exist", departmentText);
            }
        }
        UnidadM unit = first(em.createQuery("SELECT u FROM UnidadM u WHERE UPPER(u.codigo) = UPPER(?1)"
                + " OR UPPER(u.nombre) = UPPER(?1) ORDER BY u.id", UnidadM.class).setParameter(1, unitText)
                .setMaxResults(1).getResultList());
        if (unit == null) {
            return Message.bundle.format("the unit {0} does not exist", unitText);
        }

        Producto product = new Producto();
        product.setCode(code);
        product.setName(name);
        product.setType(type);
        product.setCategory(category);
        product.setDepartment(department);
        product.setUnit(unit);
        product.setTaxed(taxed);
        product.setSpecialTax(specialTaxRate);
        // un producto que se pesa se vende en fracciones
        product.setDivisible(weighed);
        product.setBulk(bulk);
        product.setActive(true);
        em.persist(product);
        return null;
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /** S (o SI) verdadero, N (o NO) o vacio falso, otro valor null. */
    private Boolean flag(Row row, int column) {
        String value = text(row, column).toUpperCase();
        if (value.isEmpty() || value.equals("N") || value.equals("NO")) {
            return Boolean.FALSE;
        }
        // "SÍ" covers the accented form after uppercasing.
        if (value.equals("S") || value.equals("SI") || value.equals("SÍ")) {
            return Boolean.TRUE;
        }
        return null;
    }

    /** El texto de la celda, como lo muestra Excel, sin espacios a los lados. */
    private String text(Row row, int column) {
        // Missing cells and blank cells both read as "".
        Cell cell = row.getCell(column, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
        return cell == null ? "" : formatter.formatCellValue(cell).trim();
    }

    private boolean isEmpty(Row row) {
        for (int i = CODE; i <= BULK; i++) {
            if (!text(row, i).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
