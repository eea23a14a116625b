/*
 * The constructor does all the work. It creates the file "venta <id>.xlsx" in the folder, writes
 * the sale's ticket, date, client and total in rows 0 and 1, column titles in row 3, and one row
 * per VentaDet from row 4 on. It then writes the workbook to the stream.
 */
package com.fenvolio.propsbs.excel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;

/**
 * Escribe en la carpeta dada el libro de Excel de una venta ("venta &lt;id&gt;.xlsx"): sus datos y una fila por
 * linea (codigo, producto, cantidad, precio unitario, total).
 */
public class SaleExcelReport {

    public SaleExcelReport(String folder, Venta sale) throws AppException {
        // Both the workbook and the file stream are closed by try-with-resources. FileOutputStream
        // replaces any existing file with that name.
        try (XSSFWorkbook book = new XSSFWorkbook();
                OutputStream out = new FileOutputStream(Paths.get(folder, "venta " + sale.getId() + ".xlsx").toFile())) {
            Sheet sheet = book.createSheet("venta " + sale.getId());
            row(sheet, 0, "venta", sale.getTicket(), "fecha", String.valueOf(sale.getDate()));
            row(sheet, 1, "cliente", String.valueOf(sale.getClient()), "total", String.valueOf(sale.getTotal()));
            // Row 2 is never created, leaving a blank separator row.
            row(sheet, 3, "codigo", "producto", "cantidad", "precio unitario", "total");
            int index = 4;
            for (VentaDet line : VentaDet.findBySale(sale)) {
                Row row = row(sheet, index++, line.getProduct().getCode(), line.getProduct().getName());
                // Quantity, price and total are written as numeric cells, while code and name stay
                // text.
                row.createCell(2).setCellValue(line.getQuantity().doubleValue());
                row.createCell(3).setCellValue(line.getUnitPrice().doubleValue());
                row.createCell(4).setCellValue(line.getTotal().doubleValue());
            }
            book.write(out);
        } catch (IOException ex) {
            // Only IOException is wrapped; runtime exceptions from the data pass through
            // unchanged.
            throw new AppException("cant write file", ex);
        }
    }

    /**
     * Writes the texts from column 0 onward and returns the row, so callers can add numeric cells
     * after the text ones.
     */
    private static Row row(Sheet sheet, int index, String... texts) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < texts.length; i++) {
            row.createCell(i).setCellValue(texts[i]);
        }
        return row;
    }
}
