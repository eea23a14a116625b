/*
 * Provides the shared frame that every report here extends. Its top row holds a query panel with
 * the date range, a ticket checkbox, a hidden cost checkbox and a consult button, with an internal
 * desktop below that shows the printed result and a condition label at the bottom. Construction
 * builds the widgets, reads the branch permission into seeBranches and attaches the frame to the
 * query panel as its data source. Pressing consult runs onApply. That asks the panel for the
 * filter, adds the branch-name parameter and the subclass's file name, and shows the resulting
 * print job filling the desktop. Subclasses supply the file name, fields, value lists, preset
 * conditions and option panels.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JDesktopPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ConditionLabel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.query.QueryException;

@SuppressWarnings("PackageVisibleInnerClass")
abstract public class ReportBase extends FormFrame implements FilterDataSource
{

     /**
      * Set once in init from the permission check; some subclasses pass it as the first flag of
      * their branch FilterField.
      */
     protected Boolean seeBranches;
     /**
      * Source of the from and to dates that subclasses read in getFilters, and of the filter built
      * in printReport; it stays null until buildComponents creates it.
      */
     protected QueryPanel session;
     /**
      * Never hidden here; CollectionReport reads it to choose a ticket layout when the report is
      * printed.
      */
     protected CheckBox ticketBox;
     protected CheckBox costButton;
     private JDesktopPane desktop;
     private ActionButton consultButton;
     private ConditionLabel conditionBox;
     private JToolBar toolBar;

     public ReportBase()
     {
          init();
     }

     private void init()
     {
          // Every component must exist before the following lines touch desktop, session and
          // costButton.
          buildComponents();
          desktop.setDesktopManager(new ReportDesktopManager());
          // Assigned before session.attach, so it is already set if the panel asks this frame for
          // filters while attaching.
          seeBranches = AppContext.current.permissions.hasPermission("query, see branches");
          session.attach(this);
          costButton.setVisible(false);
          Basic.translate(getComponents());
          // Packs again after the one in buildComponents, now that the cost box is hidden.
          pack();
     }

     private void buildComponents()
     {
          toolBar = new JToolBar();
          consultButton = new ActionButton();
          session = new QueryPanel();
          desktop = new JDesktopPane();
          ticketBox = new CheckBox();
          costButton = new CheckBox();
          conditionBox = new ConditionLabel();

          toolBar.setRollover(true);

          consultButton.setFocusable(false);
          consultButton.setHorizontalTextPosition(SwingConstants.CENTER);
          consultButton.setText("consult");
          consultButton.setVerticalTextPosition(SwingConstants.BOTTOM);
          // The listener only forwards to onConsultClick, so a click ends in onApply and then
          // printReport.
          consultButton.addActionListener(new ActionListener()
          {
               @Override
               public void actionPerformed(ActionEvent evt)
               {
                    onConsultClick(evt);
               }
          });
          toolBar.add(consultButton);

          GroupLayout desktopLayout = new GroupLayout(desktop);
          desktop.setLayout(desktopLayout);
          // The desktop layout holds no components; it only gives a preferred width of 0 and a
          // preferred height of 517, both free to stretch.
          desktopLayout.setHorizontalGroup(
               desktopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGap(0, 0, Short.MAX_VALUE)
          );
          desktopLayout.setVerticalGroup(
               desktopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGap(0, 517, Short.MAX_VALUE)
          );

          ticketBox.setText("ticket");
          costButton.setText("see cost");

          conditionBox.setText("condition");

          GroupLayout layout = new GroupLayout(getContentPane());
          getContentPane().setLayout(layout);
          // The desktop spans the full width. Above it, session, ticket and cost sit at the left
          // with 18-pixel gaps, and a stretchable gap with preferred size 381 pushes the toolbar
          // right. The condition label is fixed at 500 wide.
          layout.setHorizontalGroup(
               layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addComponent(desktop)
                     .addGroup(layout.createSequentialGroup()
                        .addComponent(session, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(ticketBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(costButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 381, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                     .addGroup(layout.createSequentialGroup()
                        .addComponent(conditionBox, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                  .addContainerGap())
          );
          // The toolbar, 35 tall and 6 below the top, sits beside the centered row of session and
          // checkboxes and the desktop under them, with the condition label at the bottom.
          layout.setVerticalGroup(
               layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(layout.createSequentialGroup()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                           .addComponent(ticketBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                           .addComponent(session, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                           .addComponent(costButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(desktop))
                     .addGroup(layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(conditionBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addContainerGap())
          );
          pack();
     }

     @SuppressWarnings("UseOfObsoleteCollectionType")
     abstract protected String getReportFileName();

     private void onConsultClick(ActionEvent evt)
     {
          onApply();
     }

     // Replaces the desktop content with the given frame, fixed to fill the whole desktop
     private void showWindow(String ttl, FormFrame wnd)
     {
          // Drops any previous report, so only the newest print job is shown.
          desktop.removeAll();
          wnd.setTitle(ttl);
          // The setBounds call right after replaces the packed size; pack still lays out the
          // frame's content first.
          wnd.pack();
          wnd.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
          wnd.setVisible(true);
          wnd.putClientProperty("dragMode", "fixed");
          desktop.add(wnd);
     }

     public void printReport()
     {
          try
          {
               // The filter comes from the query panel and is passed with getReportParams and
               // getReportFileName to the cash drawer's print job builder. The file name is asked
               // for at this moment, so a subclass such as CollectionReport uses the ticket box
               // state at click time.
               PrintJob print = MainFrame.cashDrawer.buildPrintJob(session.buildFilter(), getReportParams(), getReportFileName());
               showWindow(Basic.lang.get("report"), print);
          }
          catch(QueryException ex)
          {
               // On a QueryException from building the filter or the job, showWindow is never
               // reached, so the desktop keeps its previous content.
               ExMessage.show(rootPane, ex);
          }
     }

     @Override
     public void onApply()
     {
          printReport();
     }

     @Override
     public ConditionLabel getLabel()
     {
          return conditionBox;
     }

     // Los reportes que dan sus valores con los alias de FilterDataSource (getOptions, getConditions, getExtraPanel)
     @Override
     public java.util.List<com.fenvolio.propsui.filter.ComboItem> getValues(int field)
     {
          // The subclasses here override getValues, getFilters and getOptionPanel, so these
          // delegating versions apply only to a report that does not.
          return getOptions(field);
     }

     @Override
     public java.util.List<com.fenvolio.propsui.filter.FilterCondition> getFilters()
     {
          return getConditions();
     }

     @Override
     public com.fenvolio.propsui.cell.CellInfo getOptionPanel(int field)
     {
          return getExtraPanel(field);
     }

     protected HashMap getReportParams()
     {
          // Raw HashMap with one entry, nombre_sucursal, holding the current branch's name; being
          // protected, a subclass could override it to add parameters.
          HashMap params = new HashMap();
          params.put("nombre_sucursal", AppContext.current.branch.getName());
          return params;
     }

}
