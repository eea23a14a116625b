/*
 * Shows kardex movements in a form window: a query toolbar sits above a scrollable table whose
 * model renders each movement as date, product, operation and an in or out quantity. The
 * constructor builds the Swing layout first. It then creates the table model, installs it and lets
 * it set the columns. Finally it attaches the toolbar with this frame as its filter data source,
 * translates the component texts and packs the window.
 */
package com.fenvolio.bspos.kardex;

import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.FilterLabel;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.cell.CellInfo;

import java.util.List;

import javax.swing.JScrollPane;

public class KardexFrame extends FormFrame implements FilterDataSource
{
   /**
    * Holds the movement rows; it is created in init after buildLayout, because the table it is
    * installed into is built there.
    */
   private KardexTableModel kardexModel;
   
   public KardexFrame() {
      
      init();
   }

   private void init() {
      
      // Must run first: it creates the table, scroll pane and toolbar fields that the following
      // lines dereference.
      buildLayout();
      kardexModel = new KardexTableModel();
      table.setModel(kardexModel);    
      // Headers and widths come from the model's column definitions, so the model has to be
      // installed on the table before this call.
      kardexModel.applyColumns(table);
      // Registers this frame as the data source the toolbar asks for its fields, values and
      // filters.
      toolbar.attach(this);
      // Runs once every component exists, so the whole component tree built above is passed
      // through translation.
      Basic.translateComponents(getComponents());
      // Packs again because translated texts and the model's column widths can change the
      // preferred size computed in buildLayout.
      pack();
   }

   private void buildLayout() {
      scrollPane = new JScrollPane();
      table = new CashCutTable();
      toolbar = new QueryPanel();

      // The table lives inside the scroll pane; only the scroll pane is placed in the layout.
      scrollPane.setViewportView(table);

      javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // Horizontally the scroll pane stretches with the window from a preferred width of 743
      // pixels, while a flexible gap pushes the toolbar to the right edge.
      layout.setHorizontalGroup(
         layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
               .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                  .addGap(0, 0, Short.MAX_VALUE)
                  .addComponent(toolbar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
               .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 743, Short.MAX_VALUE))
            .addContainerGap())
      );
      // Vertically the toolbar keeps its preferred height on top and the scroll pane below takes
      // the rest, preferring 464 pixels.
      layout.setVerticalGroup(
         layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(toolbar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
            .addContainerGap())
      );

      pack();
   }

   private javax.swing.JScrollPane scrollPane;
   private CashCutTable table;
   private QueryPanel toolbar;

   @Override
   public void onApply() {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public List<FilterField> getFields() {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public List<ComboItem> getValues(int column) {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public List<FilterCondition> getFilters() {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public CellInfo getOptionPanel(int option) {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public FilterLabel getLabel() {
      throw new UnsupportedOperationException("Not supported yet.");
   }

}
