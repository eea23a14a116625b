/*
 * Shared base for the container dialogs. A subclass first calls buildToolBar, which creates the
 * toolbar and a save button that calls the subclass's onSave. It then calls layOut, which builds a
 * GroupLayout with a right-aligned caption column and a field column. The field column stacks the
 * toolbar, one row per wide field, a row holding the narrow field and the components beside it,
 * and an optional row without a caption. The call order matters because layOut places toolBar,
 * which stays null until buildToolBar has run.
 */
package com.fenvolio.bspos.envase;

import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/** Lo comun de los dialogos de envases (movimiento manual, relacion producto - envase): la barra con guardar y las filas. */
abstract class WrappingDialog extends BaseDialog {

    /** Guarda lo capturado (el boton guardar). */
    protected abstract void onSave(ActionEvent evt);

    /** Crea la barra con el boton guardar. */
    protected void buildToolBar() {
        toolBar = new JToolBar();
        saveButton = new ActionButton();

        // Closing the window disposes the dialog instead of hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        // The save button does not take focus, so clicking it leaves focus in the field being
        // edited.
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Each click is handed to the subclass's onSave.
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        toolBar.add(saveButton);
    }

    /**
     * Acomoda la barra arriba y debajo una fila por titulo de {@code labels} (a la derecha) con su campo: los
     * {@code wide}, de 400 de ancho (la primera fila alineada con {@code firstRow}, las demas al centro), y el
     * {@code narrow}, de 120, seguido de {@code besides}; {@code below} es una fila mas, sin titulo.
     */
    protected void layOut(GroupLayout.Alignment firstRow, JComponent[] labels, JComponent[] wide, JComponent narrow,
            JComponent[] besides, JComponent... below) {
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Captions share one trailing-aligned column, each kept at its preferred size.
        GroupLayout.ParallelGroup captions = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        for (JComponent label : labels) {
            captions.addComponent(label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        // The toolbar sits right-aligned at the top of the field column.
        GroupLayout.ParallelGroup fields = layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        for (JComponent field : wide) {
            // Wide fields prefer 400 pixels and may stretch to any width.
            fields.addComponent(field, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE);
        }
        GroupLayout.SequentialGroup narrowRow = layout.createSequentialGroup()
                .addComponent(narrow, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
        // labels[wide.length] is the caption of the narrow row, so labels must hold exactly one
        // more entry than wide. For example, three labels and two wide fields put the third label
        // beside the narrow field.
        GroupLayout.ParallelGroup narrowCells = layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(labels[wide.length], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(narrow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        for (int i = 0; i < besides.length; i++) {
            // The first beside component follows an unrelated gap and later ones follow related
            // gaps. All of them share the narrow row's vertical centre.
            narrowRow.addPreferredGap(i == 0 ? LayoutStyle.ComponentPlacement.UNRELATED : LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(besides[i]);
            narrowCells.addComponent(besides[i]);
        }
        fields.addGroup(narrowRow);
        GroupLayout.SequentialGroup belowRow = layout.createSequentialGroup();
        GroupLayout.ParallelGroup belowCells = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
        // Components in the uncaptioned row are separated by unrelated gaps, with none before the
        // first.
        for (int i = 0; i < below.length; i++) {
            if (i > 0) {
                belowRow.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
            }
            belowRow.addComponent(below[i]);
            belowCells.addComponent(below[i]);
        }
        // When below is empty no extra row is added, either horizontally or vertically.
        if (below.length > 0) {
            fields.addGroup(belowRow);
        }
        // Horizontally the layout runs container gap, captions, related gap, fields, container
        // gap.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(captions)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(fields)
                .addContainerGap())
                );
        // The toolbar row has a fixed height of 35 pixels.
        GroupLayout.SequentialGroup rows = layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE);
        for (int i = 0; i < wide.length; i++) {
            // Each wide row pairs labels[i] with wide[i]. Only the first row uses the caller's
            // alignment; the later rows are centred.
            rows.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(i == 0 ? firstRow : GroupLayout.Alignment.CENTER)
                .addComponent(labels[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(wide[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        rows.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(narrowCells);
        if (below.length > 0) {
            rows.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(belowCells);
        }
        // The trailing container gap can grow without limit, so any extra height goes below the
        // last row.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(rows
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
    }

    /**
     * Set by buildToolBar and null before it runs.
     */
    protected JToolBar toolBar;
    protected ActionButton saveButton;
}
