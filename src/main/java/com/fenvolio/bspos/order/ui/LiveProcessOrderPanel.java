/*
 * Keeps a grid with one ProcessOrderPanel2 per order matching the query panel's filters, by
 * default in-process and on-hold orders at the session's branch. Construction needs the configured
 * start and end processes: it looks both up, builds the form, registers itself as the query
 * panel's data source and runs the first load. Each refresh, onApply, rebuilds the items list from
 * a service query and hands it to layoutItems, which places the panels in rows. When run on its
 * own thread, run queues onApply on the Swing event thread every ten seconds until stop clears the
 * running flag.
 */
package com.fenvolio.bspos.order.ui;

import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsbs.processorder.model.OrderStatus;
import com.fenvolio.propsbs.processorder.core.ProcessOrderException;
import com.fenvolio.propsbs.processorder.model.dto.order.OrderSummary;
import com.fenvolio.propsbs.processservice.core.model.WorkProcess;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.ConditionLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class LiveProcessOrderPanel extends FormFrame implements FilterDataSource, Runnable{

    private ConditionLabel conditionField;
    
    private JScrollPane scrollPane;
    
    private JToolBar toolBar;
    
    private QueryPanel filterPanel;
    /**
     * Created from the shared session along with the frame; every process lookup and order query
     * goes through it.
     */
    private ReportService service = new ReportService(AppContext.session);
    /**
     * Rebuilt by each onApply and read by layoutItems. It is created in the constructor before
     * init, because init ends by calling onApply.
     */
    private final List<ProcessOrderPanel2> items;
    private final WorkProcess startProcess;
    private final WorkProcess endProcess;
    private JPanel itemsPanel;
    
    /**
     * Checked by run before each refresh; stop clears it.
     */
    private boolean running = true;
    
  public LiveProcessOrderPanel() throws AppException  {


    // Both settings are required. The start setting is checked first, and a missing one throws
    // ProcessOrderException, so the form is never built.
    Integer startProcessId = AppContext.settings.getInteger("process start");

    if (startProcessId != null) {

      startProcess = service.getProcessService()
          .findProcess(startProcessId);

      Integer endProcessId = AppContext.settings.getInteger("process end");

      if (endProcessId != null) {

        endProcess = service.getProcessService()
            .findProcess(endProcessId);

        items = new ArrayList<>();

        init();

      } else {
        throw new ProcessOrderException("select end process");
      }
    } else {
      throw new ProcessOrderException("select start process");
    }

  }

  private void init() {
    this.buildComponents();

    // The frame registers itself as the query panel's data source before the filters are
    // initialised.
    filterPanel.attach(this);
    filterPanel.initFilters();

    // Each scroll step moves 100 pixels, and the vertical bar gets a preferred width of 35 pixels.
    scrollPane.getVerticalScrollBar()
        .setUnitIncrement(100);
    scrollPane.getVerticalScrollBar()
        .setPreferredSize(new Dimension(35, 0));
    
    Basic.applyStyle(this.getComponents());

    this.pack();

    // The first load runs during construction, using the filters just initialised.
    this.onApply();

  }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void buildComponents() {

        filterPanel = new QueryPanel();
        scrollPane = new JScrollPane();
        itemsPanel = new JPanel();
        toolBar = new JToolBar();
        conditionField = new ConditionLabel();

        itemsPanel.setLayout(new GridBagLayout());

        scrollPane.setViewportView(itemsPanel);

        toolBar.setRollover(true);


        conditionField.setText("condition");

        // The filter panel and the toolbar share the top row, with a stretchable gap of at least
        // 385 pixels between them. The scroll pane of order panels fills the middle and grows with
        // the frame from a preferred height of 474 pixels. The condition label spans the bottom.
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane()
            .setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 385, Short.MAX_VALUE)
                            .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addComponent(scrollPane)
                        .addComponent(conditionField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 474, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(conditionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        this.pack();
    }

   

    @Override
    public void onApply()
    {

      try {

        items.clear();
        
        // The chosen process value, if any, is read on its own and passed both to the order query
        // and to every order panel.
        String processFilter = filterPanel.getFilterValue("pc.proceso_id");

        List<OrderSummary> list = service.getProcessOrderService()
            .findOrders(this.filterPanel.getConditions(), processFilter);

        for (OrderSummary odr : list) {

          // Each panel receives the process filter, false and true as its two flags, the start and
          // end processes, and the order id. ProcessOrderPanel in this package passes different
          // flags.
          items.add(new ProcessOrderPanel2(processFilter, false, true, startProcess, endProcess, odr.getId()));

        }

        layoutItems();

      } catch (AppException ex) {
        // A failed query is only reported. Because items was already cleared and layoutItems is
        // skipped, the grid keeps showing the previous panels.
        ExMessage.show(rootPane, ex);
      }
    }

    @Override
    public List<FilterField> getFields() {
      
      // getValues' cases line up with the positions in this list: 3 is status and 4 is process.
      List<FilterField> list = new ArrayList<>();
      list.add(new FilterField(Date.class, "pc.fecha", Basic.labels.getText("date")));
      list.add(new FilterField(Integer.class, "pc.crea_uid", Basic.labels.getText("user")));
      list.add(new FilterField(Integer.class, "pc.cliente_id", Basic.labels.getText("client")));
      list.add(new FilterField(String.class, "pc.estatus", Basic.labels.getText("status")));
      list.add(new FilterField(Integer.class, "pc.proceso_id", Basic.labels.getText("process")));

      return list;
    }

    @Override
    public List<ComboItem> getValues(int i) {
        try{
            // Only status (3) and process (4) have choice lists. Status entries pair each enum
            // name with its translated label. Any other index, or an AppException from the process
            // lookup, gives an empty list.
            switch(i){

                case 3:{
                    List<ComboItem> list = new ArrayList<>();
                    for(OrderStatus s:OrderStatus.values()){
                        list.add(new ComboItem(s.name(), Inside.labels.getText(s.name())));
                    }
                    return list;
                }

                case 4:{
                    List<ComboItem> list = new ArrayList<>();
                    for (WorkProcess p : service.getProcessService().getProcesses()) {
                      list.add(new ComboItem(p.getId(), p.toString()));
                    }
                    return list;
                }
                default:
                    return new ArrayList<>();
            }
        }catch(AppException ex){
            return new ArrayList<>();
    }

    }

    @Override
    public List<FilterCondition> getFilters() {

      // Default conditions: a date range built from the query panel's start and end dates, each
      // shown as dd/MM/yyyy with the Date kept as the value; the session's branch; and a status of
      // IN_PROCESS or ON_HOLD.
      List<FilterCondition> filter = new ArrayList<>();

      filter.add(new FilterCondition(
          new FilterField(false, Date.class, "pc.fecha", Basic.labels
              .getText("date")),
          "between", new ComboItem(filterPanel.getStartDate(), new SimpleDateFormat("dd/MM/yyyy").format(filterPanel.getStartDate())), new ComboItem(filterPanel.getEndDate(), new SimpleDateFormat("dd/MM/yyyy").format(filterPanel.getEndDate()))));

      filter.add(new FilterCondition(
          new FilterField(false, Integer.class, "pc.sucursal_id", Basic.labels
              .getText("branch")),
          "=", new ComboItem(AppContext.session.branch.getId(), AppContext.session.branch.getName())));

      FilterCondition statusFilter = new FilterCondition(
          new FilterField(String.class, "pc.estatus", Basic.labels
              .getText("status")),
          "=", new ComboItem(OrderStatus.IN_PROCESS.name(), Inside.labels.getText(OrderStatus.IN_PROCESS
              .name())));

      // addValue adds ON_HOLD as a second value of the same status condition.
      statusFilter.addValue(new ComboItem(OrderStatus.ON_HOLD.name(), Inside.labels
          .getText(OrderStatus.ON_HOLD
              .name())));

      filter.add(statusFilter);

      return filter;
    }

    @Override
    public CellInfo getOptionPanel(int i) {
        // No field in this frame opens an option panel.
        return null;
    }

  @Override
  public ConditionLabel getLabel() {
    return this.conditionField;
  }
  
  public void layoutItems()
  {
      // gbcA puts a panel in the current row. gbcB, with gridwidth REMAINDER, makes its panel the
      // last cell of the row, so the next panel starts a new one.
      GridBagConstraints gbcA = new GridBagConstraints();
		gbcA.fill = GridBagConstraints.BOTH;
		
		GridBagConstraints gbcB = new GridBagConstraints();
		gbcB.fill = GridBagConstraints.BOTH;
		gbcB.gridwidth = GridBagConstraints.REMAINDER;
		
		int col = 1;
		// Row length comes from the session and defaults to 3. With 3, col runs 1, 2, 3; the third
		// panel closes the row, col resets to 0, and the increment brings it back to 1. A value of
		// 1 puts every panel on its own row, and a value below 1 never matches, so all panels land
		// in a single row.
		int toLine = AppContext.session.itemsPerRow == null ? 3
				: AppContext.session.itemsPerRow.intValue();
		
		// Old panels are removed first; revalidate and repaint afterwards make Swing lay out and
		// redraw the new set.
		itemsPanel.removeAll();
    
                for(ProcessOrderPanel2 panel:items){
			
			if(col == toLine){
				col = 0;
				itemsPanel.add(panel, gbcB);
			}else{
				itemsPanel.add(panel, gbcA);
			}
			col++;
                }
		
		itemsPanel.revalidate();
		itemsPanel.repaint();
  }

  
  
  @Override
	public void run() 
	{
		while(running){
			// onApply works on Swing components, so it is queued on the event dispatch thread
			// while this thread only sleeps between refreshes.
			SwingUtilities.invokeLater(this::onApply);

			try {
				// An interruption only cuts the current sleep short; the loop continues until
				// running is false.
				Thread.sleep(10000);
			} catch (InterruptedException ex) {
				Logger.getGlobal().log(Level.OFF, ex.getMessage(), ex);
			}
		}
	}
  
  @Override
  protected void stop(){
	  // run stops at its next check of the flag, so a refresh already queued may still run.
	  running = false;
  }
}
