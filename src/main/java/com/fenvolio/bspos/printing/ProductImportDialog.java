/*
 * Imports products from a spreadsheet file the user picks. Labels describe the expected column
 * layout and allowed values. The import button opens a file chooser that lists xls and xlsx names,
 * and passes the chosen path to ExcelReader together with the application context. The reader's
 * returned text goes into the error area, followed by a confirmation naming the file; failures are
 * reported as messages instead.
 */
package com.fenvolio.bspos.printing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.excel.ExcelReader;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.TextArea;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ProductImportDialog extends FormFrame {

    private ActionButton importButton;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    private JLabel exampleLabel;
    private JLabel typeHelpLabel;
    private JLabel noteLabel;
    private JLabel structureLabel;
    private JLabel exampleTitleLabel;
    private JLabel valuesHelpLabel;
    private JLabel columnsLabel;
    /**
     * Receives the whole string returned by the reader on each import, replacing the previous
     * run's text.
     */
    private TextArea errorArea;
    private JLabel errorsTitleLabel;

    public ProductImportDialog() {
        init();
    }

    /**
     * Components are built first, then setupComponents is applied to them, then pack so the window
     * fits them as set up.
     */
    private void init() {
        initComponents();
        Basic.setupComponents(getComponents());
        pack();
    }

    /**
     * Called from the import button's listener; the read runs synchronously inside this handler.
     */
    private void importProducts(ActionEvent e) {
        // The filter narrows what the chooser lists by name suffix, while the chooser's all-files
        // option stays available. FILES_ONLY keeps directories from being chosen.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Exel",
                "xls", "xlsx");
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle(Message.instance.get("products import"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // Cancel, closing the chooser or an error result all end the import with the error area
        // unchanged.
        if (fileChooser.showOpenDialog(null)
                != JFileChooser.APPROVE_OPTION) {
            return;
        }

        try {
            // The reader gets the selected file's path as a string.
            ExcelReader reader = new ExcelReader(fileChooser.getSelectedFile().toString(), AppContext.instance);
            String s = reader.read();
            // The text is shown as returned; the confirmation below still appears when it holds
            // messages.
            errorArea.setText(s);

            // The file object is the single format argument, so the message shows its path.
            JOptionPane.showMessageDialog(rootPane,
                    Message.instance.format("import was made", new Object[]{
                        fileChooser.getSelectedFile()
                    }));
        } catch (AppException ex) {
            // Application errors are shown as they are. Any other exception is wrapped in an
            // AppException with key "import failed" and the original as cause, so both reach the
            // user through the same dialog. The confirmation is skipped in both cases.
            ExMessage.show(rootPane, ex);
        } catch (Exception ex) {
            ExMessage.show(rootPane, new AppException("import failed", ex));
        }
    }

    /**
     * Creates the help labels, the toolbar with the import button and the scrolling error area.
     * The description and column list sit beside the toolbar at top, followed by type and value
     * help, the note, the example, the error title, and the error area taking the remaining
     * height.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        structureLabel = new JLabel();
        columnsLabel = new JLabel();
        noteLabel = new JLabel();
        exampleLabel = new JLabel();
        exampleTitleLabel = new JLabel();
        typeHelpLabel = new JLabel();
        valuesHelpLabel = new JLabel();
        errorsTitleLabel = new JLabel();
        toolBar = new JToolBar();
        importButton = new ActionButton();
        scrollPane = new JScrollPane();
        errorArea = new TextArea();

        // These labels are fixed text; nothing in this window checks a file against them.
        structureLabel.setText("Estructura: Excel 2000(.xls) con las siguientes columnas.");

        // Eleven columns; those marked with an asterisk are required, as noteLabel states.
        columnsLabel.setText("*Clave | *Nombre | *Tipo | Departamento | *Categoría | *UM Venta | IVA | IEPS | Porc IEPS | Tomar Peso | Granel");

        noteLabel.setText("NOTA: (*) Campo obligatorio.");

        // The example fills the eleven columns in order: code 01, name, type P, department,
        // category, sale unit LTS, IVA S, IEPS N, an empty IEPS percent, and N for both weighing
        // and bulk.
        exampleLabel.setText("01 | Agua Natural | P | Anaquel 1 | Abarrotes | LTS | S | N |   | N | N");

        exampleTitleLabel.setText("Ejemplo:");

        // Only these three single letters are listed for the type column.
        typeHelpLabel.setText("\"Tipo\", Valores permitidos: P = Producto, S = Servicio, Q = Paquete.");

        valuesHelpLabel.setText("\"IVA\", \"IEPS\", \"Tomar Peso\" y \"Granel\", Valores permitidos: S = Aplica, N = No Aplica.");

        errorsTitleLabel.setText("Mensajes de error:");

        toolBar.setRollover(true);

        importButton.setFocusable(false);
        importButton.setHorizontalTextPosition(SwingConstants.CENTER);
        importButton.setText("import");
        importButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importProducts(evt);
            }
        });
        toolBar.add(importButton);

        // 20 columns and 5 rows give the area its preferred size; the vertical layout then lets
        // the scroll pane grow from a preferred 266.
        errorArea.setColumns(20);
        errorArea.setRows(5);
        scrollPane.setViewportView(errorArea);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        layout.createSequentialGroup().addContainerGap().addGroup(
                                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(scrollPane)
                                .addGroup(GroupLayout.Alignment.TRAILING,
                                        layout.createSequentialGroup().addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(structureLabel)
                                                .addComponent(columnsLabel)
                                        ).addPreferredGap(LayoutStyle
                                                .ComponentPlacement.RELATED, 48, Short.MAX_VALUE).addComponent(toolBar,
                                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)).addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(noteLabel)
                                                        .addComponent(exampleLabel)
                                                        .addComponent(exampleTitleLabel)
                                                        .addComponent(typeHelpLabel)
                                                        .addComponent(valuesHelpLabel)
                                                        .addComponent(errorsTitleLabel)).addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
                        layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(
                                GroupLayout.Alignment.LEADING).addComponent(toolBar, GroupLayout.PREFERRED_SIZE,
                                        35, GroupLayout.PREFERRED_SIZE).addGroup(layout.createSequentialGroup()
                                        .addComponent(structureLabel).addPreferredGap(LayoutStyle.ComponentPlacement
                                        .RELATED).addComponent(columnsLabel))).addGap(18, 18, 18).addComponent(typeHelpLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(valuesHelpLabel)
                                        .addGap(18, 18, 18).addComponent(noteLabel).addPreferredGap(LayoutStyle.ComponentPlacement
                                        .RELATED).addComponent(exampleTitleLabel).addPreferredGap(LayoutStyle
                                        .ComponentPlacement.RELATED).addComponent(exampleLabel).addPreferredGap(LayoutStyle
                                        .ComponentPlacement.RELATED).addComponent(errorsTitleLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
                                        .addContainerGap()));

        // Packed again in init after setupComponents.
        pack();
    }
}
