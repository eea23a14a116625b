/*
 * Builds a tabbed settings dialog for the sales terminal, loads its values from
 * AppContext.properties, and writes them back when the user saves. The constructor runs
 * initialize, which builds every widget and layout in createComponents, fills the lookup combo
 * boxes from persisted categories, processes, enclosures and the session store's warehouses, and
 * only then runs loadSettings to select stored values. The save button leads to save, which reads
 * each widget back, stores it under the same property key that loadSettings reads, re-runs
 * SessionStarter.switchUser for the current session, and closes the dialog. The state both
 * directions share is AppContext.properties, together with AppContext.session for the store and
 * user. Any AppException is shown in a message box, and the rest of that pass is cut short.
 */
package com.fenvolio.bspos.settings;

import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.login.SessionStarter;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.Recinto;
import com.fenvolio.propsbs.processservice.domain.ProcessService;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsbs.style.FontDefaults;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.Dimension;
import java.text.ParseException;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Modal-style settings window on top of BaseDialog; every setting goes through
 * AppContext.properties, and none is held in fields beyond the widgets themselves.
 */
public class SettingsFrame extends BaseDialog
{

	/**
	 * Widgets are built, filled and loaded in one pass, so the dialog is fully populated once
	 * construction returns.
	 */
	public SettingsFrame()
	{
		initialize();
	}
        
	
	/**
	 * Instance field initializers run before the constructor body, so this service already exists
	 * when initialize and loadSettings use its process repository to fill and select the start and
	 * end process boxes.
	 */
	private ReportService cs=new ReportService(AppContext.session);
	
	/**
	 * Order matters: widgets must exist before they are filled, and the combo boxes must hold
	 * their entries before loadSettings picks stored items among them. If any lookup throws an
	 * AppException, the later steps, loadSettings included, are skipped and only the error is
	 * shown.
	 */
	private void initialize()
	{

	
		try
		{
			createComponents();
			// The client panel gets a fixed 500 by 32 size on all three bounds, matching the 500
			// width it is given in the general panel layout, so it neither grows nor shrinks with
			// the window.
			clientField.setPreferredSize(new Dimension(500, 32));
			clientField.setMaximumSize(new Dimension(500, 32));
			clientField.setMinimumSize(new Dimension(500, 32));
			// The order of these four entries is a contract: save turns selected index 0..3 into
			// es, en, fr, zh and loadSettings turns those codes back into the same indexes, so
			// adding or reordering a language means changing all three places together.
			languageBox.addItem(Basic.translator.translate("spanish"));
			languageBox.addItem(Basic.translator.translate("english"));
                        languageBox.addItem(Basic.translator.translate("french"));
                languageBox.addItem(Basic.translator.translate("chinese"));
                        
			// A leading null entry lets the user pick no category; save then stores an empty
			// category code in its place.
			categoryBox.addItem(null);
			for(Object r: Categoria.listAll())
				categoryBox.addItem(r);
		
			// Both process boxes get a leading null and then the same list of processes, so start
			// and end can each be left unset and save writes a null id for them.
			processStartBox.addItem(null);
			processEndBox.addItem(null);
			for(Object b: cs.getProcessRepository().listAll())
			{
				processStartBox.addItem(b);
				processEndBox.addItem(b);
			}
			
			// Null first so that no enclosure can be chosen; save turns that into a null id.
			enclosureBox.addItem(null);
			for(Object r: Recinto.listAll())
				enclosureBox.addItem(r);
			
			// Only the warehouses of the store in the current session are offered; the double cast
			// retypes the raw list returned by listByStore so the loop can read Almacen items
			// without a per-element cast.
			warehouseBox.addItem(null);
			for(Almacen r: (List<Almacen>) (List) Almacen.listByStore(AppContext.session.store))
				warehouseBox.addItem(r);
			
			// Runs after createComponents has set every caption, tab title and button text to its
			// key string, so those texts are present for translation.
			Basic.translateComponents(getComponents());
			setLocationRelativeTo(null);
			initWindow();
			// Called after all combo boxes are filled so that stored category, process, enclosure
			// and warehouse selections have entries to match.
			loadSettings();
			// Second pack, after loadSettings, sizes the window for the values just loaded; the
			// pack inside createComponents only covers the empty widgets.
			pack();
		}
		catch(AppException ex)
		{
			ExMessage.show(rootPane, ex);
		}
	}

	
	/**
	 * Creates every widget held in the fields below, sets the key texts that are translated later,
	 * and lays out four tabs (general, touch panel, text size, process) plus a toolbar with one
	 * save button. No data is read here; values come later from loadSettings.
	 */
	private void createComponents()
	{

		
		toolBar=new JToolBar();
		saveButton=new ActionButton();
		tabs=new JTabbedPane();
		generalPanel=new JPanel();
		clientField=new ClientPanel();
		counterClientLabel=new CaptionLabel2();
		noChargeBox=new CheckBox();
		languageBox=new ComboBox();
		languageLabel=new CaptionLabel2();
		providerLabel=new CaptionLabel2();
		providerField=new ProviderField();
		askInitialBalanceBox=new CheckBox();
		cashDeliveryPanel=new JPanel();
		minCashField=new NumericField();
		maxCashField=new NumericField();
		minLabel=new CaptionLabel2();
		maxLabel=new CaptionLabel2();
		enclosureBox=new ComboBox();
		enclosureLabel=new CaptionLabel2();
		warehouseLabel=new CaptionLabel2();
		warehouseBox=new ComboBox();
		raffleCheckBox=new CheckBox();
		touchPanel=new JPanel();
		saleColumnsLabel=new CaptionLabel2();
		saleColumnsSpinner=new SpinnerField();
		revissionColumnsLabel=new CaptionLabel2();
		weightColumnsLabel=new CaptionLabel2();
		revissionColumnsSpinner=new SpinnerField();
		weightColumnsSpinner=new SpinnerField();
		showFavoriteBox=new CheckBox();
		showFrequentBox=new CheckBox();
		divisionSizeLabel=new CaptionLabel2();
		divisionSizeSpinner=new SpinnerField();
		categoryLabel=new CaptionLabel2();
		categoryBox=new ComboBox();
		textSizePanel=new JPanel();
		fontSizeField=new IntegerField();
		tableFontSizeField=new IntegerField();
		labelLabel=new CaptionLabel2();
		tableLabel=new CaptionLabel2();
		menuLabel=new CaptionLabel2();
		menuFontSizeField=new IntegerField();
		touchLabel=new CaptionLabel2();
		touchFontSizeField=new IntegerField();
		subtitleLabel=new CaptionLabel2();
		titleLabel=new CaptionLabel2();
		subtitleFontSizeField=new IntegerField();
		titleFontSizeField=new IntegerField();
		titleTableFontSizeField=new IntegerField();
		titleTableLabel=new CaptionLabel2();
		defaultTouchSizeLabel=new TextLabel();
		defaultMenuSizeLabel=new TextLabel();
		defaultTableSizeLabel=new TextLabel();
		defaultTitleTableSizeLabel=new TextLabel();
		defaultLabelSizeLabel=new TextLabel();
		defaultSubtitleSizeLabel=new TextLabel();
		defaultTitleSizeLabel=new TextLabel();
		processPanel=new JPanel();
		startLabel=new CaptionLabel2();
		endLabel=new CaptionLabel2();
		processStartBox=new ComboBox();
		processEndBox=new ComboBox();

		// Closing the window disposes it without saving, so properties change only through the
		// save button.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		toolBar.setRollover(true);

		saveButton.setFocusable(false);
		saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		saveButton.setText("save");
		saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		// The listener only forwards to onSaveClicked, which calls save; subclasses can hook in by
		// overriding save, since it is protected.
		saveButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onSaveClicked(evt);
			}
		});
		toolBar.add(saveButton);

		// Edit mode is switched off on both the client and provider pickers, which are set from
		// stored ids in loadSettings and read back as objects in save.
		clientField.setEditMode(false);

		counterClientLabel.setText("counter client:");

		noChargeBox.setText("does not charge");

		languageLabel.setText("language:");

		providerLabel.setText("provider:");

		providerField.setEditMode(false);

		askInitialBalanceBox.setText("ask initial balance");

		cashDeliveryPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("cash delivery"));

		minLabel.setText("min:");

		maxLabel.setText("max:");

		// Cash delivery box: the min and max captions share a right-aligned column and both number
		// fields share a column that stretches, with the max field given 143 as its preferred
		// width.
		javax.swing.GroupLayout cashDeliveryPanelLayout = new javax.swing.GroupLayout(cashDeliveryPanel);
		cashDeliveryPanel.setLayout(cashDeliveryPanelLayout);
		cashDeliveryPanelLayout.setHorizontalGroup(
			cashDeliveryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(cashDeliveryPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(cashDeliveryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(minLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(maxLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(cashDeliveryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(maxCashField, -1, 143, Short.MAX_VALUE)
					.addComponent(minCashField, -1, -1, Short.MAX_VALUE))
				.addContainerGap())
		);
		// Each row groups caption and field on the baseline; the trailing container gap can grow
		// so extra height goes below the two rows.
		cashDeliveryPanelLayout.setVerticalGroup(
			cashDeliveryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(cashDeliveryPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(cashDeliveryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(minCashField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(minLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(cashDeliveryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(maxCashField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(maxLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(-1, Short.MAX_VALUE))
		);

		enclosureLabel.setText("enclosure:");

		warehouseLabel.setText("warehouse:");

		raffleCheckBox.setText("raffle one bolet");

		// General tab horizontally: a right-aligned caption column, a column with the language box
		// (180 wide) and the client and provider pickers (500 each), a stretchable gap of at least
		// 48, then the three check boxes; the cash delivery box and the enclosure and warehouse
		// pair each take their own full-width row.
		javax.swing.GroupLayout generalPanelLayout = new javax.swing.GroupLayout(generalPanel);
		generalPanel.setLayout(generalPanelLayout);
		generalPanelLayout.setHorizontalGroup(
			generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(generalPanelLayout.createSequentialGroup()
				.addGap(6, 6, 6)
				.addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(counterClientLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(languageLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(providerLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(languageBox, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(clientField, javax.swing.GroupLayout.PREFERRED_SIZE, 500, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(providerField, javax.swing.GroupLayout.PREFERRED_SIZE, 500, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGap(48, 48, Short.MAX_VALUE)
				.addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(askInitialBalanceBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(noChargeBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(raffleCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(124, Short.MAX_VALUE))
			.addGroup(generalPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(cashDeliveryPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(0, 0, Short.MAX_VALUE))
			.addGroup(generalPanelLayout.createSequentialGroup()
				.addGap(24, 24, 24)
				.addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(warehouseLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(enclosureLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
					.addComponent(enclosureBox, -1, 200, Short.MAX_VALUE)
					.addComponent(warehouseBox, -1, -1, Short.MAX_VALUE))
				.addContainerGap(-1, Short.MAX_VALUE))
		);
		// General tab vertically: three centered rows pair language with does not charge, counter
		// client with ask initial balance, and provider with raffle one bolet; 18-pixel gaps then
		// set off the cash delivery box and the enclosure and warehouse rows.
		generalPanelLayout.setVerticalGroup(
			generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(generalPanelLayout.createSequentialGroup()
				.addGap(13, 13, 13)
				.addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(languageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(languageBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(noChargeBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(counterClientLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(clientField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(askInitialBalanceBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(providerLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(providerField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(raffleCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGap(18, 18, 18)
				.addComponent(cashDeliveryPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(enclosureLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(enclosureBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(warehouseLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(warehouseBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(20, Short.MAX_VALUE))
		);

		// Tab titles are key strings like the other captions and are translated together with them
		// in initialize.
		tabs.addTab("general", generalPanel);

		touchPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("touch panel"));

		saleColumnsLabel.setText("sale columns:");

		// Sale columns start at 5 and are bounded 2 to 20 in steps of 1; loadSettings also falls
		// back to 5 when no value is stored.
		saleColumnsSpinner.setModel(new javax.swing.SpinnerNumberModel(5, 2, 20, 1));

		revissionColumnsLabel.setText("revission columns:");

		weightColumnsLabel.setText("take weigth columns:");

		showFavoriteBox.setText("show favorite");

		showFrequentBox.setText("show  frequent");

		divisionSizeLabel.setText("division size:");

		// Division size starts at 600 with a minimum of 200 and no maximum (the null upper bound);
		// loadSettings uses the same 600 when nothing is stored.
		divisionSizeSpinner.setModel(new javax.swing.SpinnerNumberModel(600, 200, null, 1));

		categoryLabel.setText("category:");

		// Touch tab: a right-aligned caption column, then the four spinners and the category box
		// sharing one column that starts at 168 wide and stays a single width, then the favorite
		// and frequent check boxes after an 18-pixel gap.
		javax.swing.GroupLayout touchPanelLayout = new javax.swing.GroupLayout(touchPanel);
		touchPanel.setLayout(touchPanelLayout);
		touchPanelLayout.setHorizontalGroup(
			touchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(touchPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(touchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(categoryLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(divisionSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(saleColumnsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(revissionColumnsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(weightColumnsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(touchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
					.addComponent(saleColumnsSpinner, -1, 168, Short.MAX_VALUE)
					.addComponent(revissionColumnsSpinner, -1, -1, Short.MAX_VALUE)
					.addComponent(weightColumnsSpinner, -1, -1, Short.MAX_VALUE)
					.addComponent(divisionSizeSpinner, -1, -1, Short.MAX_VALUE)
					.addComponent(categoryBox, -1, -1, Short.MAX_VALUE))
				.addGap(18, 18, 18)
				.addGroup(touchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(showFrequentBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(showFavoriteBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(453, Short.MAX_VALUE))
		);
		// Touch tab rows, top to bottom: sale columns with show favorite, revission columns with
		// show frequent, then weight columns, division size and category on their own rows, all
		// baseline aligned.
		touchPanelLayout.setVerticalGroup(
			touchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(touchPanelLayout.createSequentialGroup()
				.addGroup(touchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(saleColumnsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(saleColumnsSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(showFavoriteBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(touchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(revissionColumnsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(revissionColumnsSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(showFrequentBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(touchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(weightColumnsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(weightColumnsSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(touchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(divisionSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(divisionSizeSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(touchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(categoryLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(categoryBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(125, Short.MAX_VALUE))
		);

		tabs.addTab("touch panel", touchPanel);

		textSizePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("text size"));

		// These placeholder texts only fill the fields until loadSettings sets each one from its
		// stored font size.
		fontSizeField.setText("integerField1");

		tableFontSizeField.setText("integerField2");

		labelLabel.setText("label:");

		tableLabel.setText("table:");

		menuLabel.setText("menu:");

		menuFontSizeField.setText("integerFieldC1");

		touchLabel.setText("touch:");

		touchFontSizeField.setText("integerFieldC1");

		subtitleLabel.setText("subtitle:");

		titleLabel.setText("title:");

		subtitleFontSizeField.setText("integerFieldC2");

		titleFontSizeField.setText("integerFieldC3");

		titleTableFontSizeField.setText("integerField2");

		titleTableLabel.setText("title table:");

		// The default* labels get key texts here; loadSettings replaces them with the FontDefaults
		// sizes so each editable size shows the built-in value beside it.
		defaultTouchSizeLabel.setText("touch");

		defaultMenuSizeLabel.setText("menu");

		defaultTableSizeLabel.setText("table");

		defaultTitleTableSizeLabel.setText("title table");

		defaultLabelSizeLabel.setText("label");

		defaultSubtitleSizeLabel.setText("subtitle");

		defaultTitleSizeLabel.setText("title");

		// Text size tab forms a grid of caption, 70-pixel field and default label; the menu and
		// table entries share the first row with label, title table and subtitle form the second
		// row, and title and touch follow. The 173-pixel gap pushes the title table caption right
		// so that its field shares the same parallel group, and so the same column, as the table
		// field.
		javax.swing.GroupLayout textSizePanelLayout = new javax.swing.GroupLayout(textSizePanel);
		textSizePanel.setLayout(textSizePanelLayout);
		textSizePanelLayout.setHorizontalGroup(
			textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(textSizePanelLayout.createSequentialGroup()
				.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
					.addGroup(textSizePanelLayout.createSequentialGroup()
						.addGap(173, 173, 173)
						.addComponent(titleTableLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, textSizePanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(menuLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(menuFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(defaultMenuSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
						.addComponent(tableLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(titleTableFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(tableFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(defaultTableSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(defaultTitleTableSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGap(18, 18, 18)
				.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(subtitleLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(labelLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(titleLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(touchLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(textSizePanelLayout.createSequentialGroup()
						.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(fontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(subtitleFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(titleFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(defaultLabelSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(defaultSubtitleSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(defaultTitleSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
					.addGroup(textSizePanelLayout.createSequentialGroup()
						.addComponent(touchFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(defaultTouchSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addContainerGap(329, Short.MAX_VALUE))
		);
		// Rows are centered for the first two lines and baseline aligned for title and touch; the
		// extra vertical space goes below the last row.
		textSizePanelLayout.setVerticalGroup(
			textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(textSizePanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(menuLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(menuFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(fontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(defaultMenuSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(tableFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(labelLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(defaultTableSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(tableLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(defaultLabelSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(titleTableFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(titleTableLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(subtitleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(defaultTitleTableSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(subtitleFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(defaultSubtitleSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(titleFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(defaultTitleSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(textSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(touchLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(touchFontSizeField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(defaultTouchSizeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(-1, Short.MAX_VALUE))
		);

		tabs.addTab("text size", textSizePanel);

		// Only accessibility metadata; nothing in this class reads the accessible names back.
		textSizePanel.getAccessibleContext().setAccessibleName("tab3");

		startLabel.setText("start:");

		endLabel.setText("end:");

		javax.swing.GroupLayout processPanelLayout = new javax.swing.GroupLayout(processPanel);
		processPanel.setLayout(processPanelLayout);
		// Process tab: start and end captions right-aligned in one column, and the two process
		// boxes sharing one column of equal width that starts at 200.
		processPanelLayout.setHorizontalGroup(
			processPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(processPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(processPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(startLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(endLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(processPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
					.addComponent(processStartBox, -1, 200, Short.MAX_VALUE)
					.addComponent(processEndBox, -1, -1, Short.MAX_VALUE))
				.addContainerGap(638, Short.MAX_VALUE))
		);
		// The start row is centered and the end row baseline aligned; the bottom gap of at least
		// 226 keeps the two boxes at the top of the tab.
		processPanelLayout.setVerticalGroup(
			processPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(processPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(processPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(startLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(processStartBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(processPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(endLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(processEndBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(226, Short.MAX_VALUE))
		);

		tabs.addTab("process", processPanel);

		// Dialog body: a zero-to-unbounded gap pushes the toolbar to the right edge above the
		// tabs, the toolbar keeps a fixed height of 35, and the tabs take all remaining width and
		// height.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addGap(0, 0, Short.MAX_VALUE)
						.addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addComponent(tabs))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(tabs)
				.addContainerGap())
		);

		tabs.getAccessibleContext().setAccessibleName("text size");

		// Packs the bare layout; initialize packs again once values are loaded.
		pack();
	}

	/**
	 * Button handler that only delegates, so the saving logic stays in the overridable save
	 * method.
	 */
	private void onSaveClicked(java.awt.event.ActionEvent evt)
	{
		save();
	}

	/**
	 * Reads every widget, writes each value to AppContext.properties under the key loadSettings
	 * reads, then re-runs SessionStarter.switchUser for the current user and store and closes the
	 * dialog. If an AppException is thrown partway, the properties set before it stay set, the
	 * dialog is not disposed, and the error is shown instead.
	 */
	protected void save()
		{
			try
			{
				try
				{
					// commitEdit turns any text typed into a spinner into its value, so values
					// read below include edits not yet confirmed. If one spinner's text does not
					// parse, the ParseException skips the commitEdit calls after it and those
					// spinners keep their previous values.
					saleColumnsSpinner.commitEdit();
					revissionColumnsSpinner.commitEdit();
					weightColumnsSpinner.commitEdit();
					divisionSizeSpinner.commitEdit();
				}
				catch(ParseException ex)
				{
				}

				// Empty string stands for no category when the leading null entry is selected;
				// loadSettings passes whatever code is stored to Categoria.findByCode.
				String categoryId="";
				Categoria category=(Categoria) categoryBox.getSelectedItem();
				if(category!=null)
					categoryId=category.getCode();

				// Client and provider ids stay null when nothing is picked, and that null is
				// written as the property value.
				Integer counterCustomerId=null;
				if(clientField.getClient()!=null)
					counterCustomerId=clientField.getClient().getId();
				
				Integer providerId=null;
				if(providerField.getProvider()!=null)
					providerId=providerField.getProvider().getId();

				
				// Language is written only when an entry is selected; with no selection, the
				// stored language is left as it was. Example: selecting the third entry gives
				// index 2, which becomes fr.
				if(languageBox.getSelectedItem()!=null)
				{
					// Starting at es means an index outside 0..3 still stores Spanish.
					String lang="es";
					switch((Integer)languageBox.getSelectedIndex())
					{
						case 0:
							lang="es";
							break;
						case 1:
							lang="en";
							break;
                                                case 2:
							lang="fr";
							break;
                                                case 3:
							lang="zh";
							break;
					}
					AppContext.properties.setString("language", lang);
				}
				// Each selected item may be the leading null entry, which is why every id below is
				// taken through a null check.
				ProcessService processStartId=(ProcessService)processStartBox.getSelectedItem();
				ProcessService processEndId=(ProcessService)processEndBox.getSelectedItem();
				Recinto enclosureHeader=(Recinto)enclosureBox.getSelectedItem();
				Almacen warehouseHeader=(Almacen) warehouseBox.getSelectedItem();
				
				
				
				AppContext.properties.setBoolean("does not charge",noChargeBox.isSelected());
				AppContext.properties.setBoolean("ask initial balance",askInitialBalanceBox.isSelected());
				AppContext.properties.setString("touch sale category",categoryId);
				AppContext.properties.setDecimal("cash minimum", minCashField.getNumber());
				AppContext.properties.setDecimal("cash maximum", maxCashField.getNumber());
				// The casts to Integer assume the spinners hold integer values, which holds for
				// the models set in createComponents.
				AppContext.properties.setInteger("touch panel columns", (Integer)saleColumnsSpinner.getValue());
				AppContext.properties.setInteger("touch panel revission columns", (Integer)revissionColumnsSpinner.getValue());
				AppContext.properties.setInteger("touch panel weigth columns", (Integer)weightColumnsSpinner.getValue());
				AppContext.properties.setInteger("counter customer", counterCustomerId);
				AppContext.properties.setInteger("default provider", providerId);
                                
                                                              
                // Font sizes are written exactly as the fields return them; loadSettings reads
                // them back under the same seven keys.
                AppContext.properties.setInteger("menu font size", menuFontSizeField.getInteger());
                AppContext.properties.setInteger("table font size", tableFontSizeField.getInteger());
                AppContext.properties.setInteger("title table font size", titleTableFontSizeField.getInteger());
                AppContext.properties.setInteger("font size", fontSizeField.getInteger());
                AppContext.properties.setInteger("subtitle font size", subtitleFontSizeField.getInteger());
                AppContext.properties.setInteger("title font size", titleFontSizeField.getInteger());
                AppContext.properties.setInteger("touch font size", touchFontSizeField.getInteger());
				
                
                                
                AppContext.properties.setBoolean("touch panel favorite", showFavoriteBox.isSelected());
				// The key spelling frecuent must match the one in loadSettings, otherwise the
				// setting would not be read back.
				AppContext.properties.setBoolean("touch panel frecuent", showFrequentBox.isSelected());
				AppContext.properties.setString("touch panel division size", divisionSizeSpinner.getValue().toString());
				// The ternaries write a null id when the box is on its leading null entry, so a
				// cleared choice overwrites any earlier stored id.
				AppContext.properties.setInteger("process start", processStartId!=null? processStartId.getId():null);
				AppContext.properties.setInteger("process end", processEndId!=null? processEndId.getId():null);
				AppContext.properties.setInteger("enclosure", enclosureHeader!=null? enclosureHeader.getId():null);
				AppContext.properties.setInteger("warehouse", warehouseHeader!=null? warehouseHeader.getId():null);
				AppContext.properties.setBoolean("raffle one bolet", raffleCheckBox.isSelected());

                                
				// Runs after every property above has been written, with the same user and store
				// as the current session; dispose only follows if this call does not throw.
				SessionStarter.switchUser(AppContext.session.user,AppContext.session.store);
				dispose();
			}
			catch(AppException ex)
			{
				ExMessage.show(rootPane, ex);
			}
		}


	/**
	 * Hook from BaseDialog for the window title; the key terminal goes through the translator like
	 * the captions do.
	 */
	@Override
	protected String getWindowTitle()
	{
		return Basic.translator.translate("terminal");
	}


	
	/**
	 * Mirror of save: for each property key it reads the stored value and sets the matching
	 * widget, falling back to fixed defaults where a value is missing. It must run after the combo
	 * boxes are filled, because lookups by id or code are selected among the items already in each
	 * box.
	 */
	private void loadSettings()
	{
		try
		{
                    
			// Stored codes map back to the indexes of the entries added in initialize: es 0, en 1,
			// fr 2, zh 3. Any other non-null code leaves lang at 0 and selects Spanish; a null
			// code clears the selection so that save leaves the language untouched.
			String language= AppContext.properties.getString("language");
			if(language!=null)
            {
				int lang=0;
				switch(language)
				{
                    case "es":
                        lang=0;
                        break;
						case "en":
							lang=1;
							break;
                            case "fr":
							lang=2;
							break;
                            case "zh":
							lang=3;
							break;
				}
				languageBox.setSelectedIndex(lang);
            }
			else
				languageBox.setSelectedItem(null);
			
			noChargeBox.setSelected(AppContext.properties.getBoolean("does not charge"));
			askInitialBalanceBox.setSelected(AppContext.properties.getBoolean("ask initial balance"));
			
			// The stored category code, possibly the empty string written for no category, is
			// resolved through Categoria.findByCode and selected as that object.
			categoryBox.setSelectedItem(Categoria.findByCode(AppContext.properties.getString("touch sale category")));
			minCashField.setNumber(AppContext.properties.getDecimal("cash minimum"));
			maxCashField.setNumber(AppContext.properties.getDecimal("cash maximum"));
			
			// Missing column counts fall back to 5 for sale, and to 3 for revission and weigth; 5
			// is also the sale spinner's initial value.
			Integer columns=AppContext.properties.getInteger("touch panel columns");
			if(columns==null)
				columns=5;
			saleColumnsSpinner.setValue(columns);
			
			Integer revissionColumns=AppContext.properties.getInteger("touch panel revission columns");
			if(revissionColumns==null)
				revissionColumns=3;
			revissionColumnsSpinner.setValue(revissionColumns);
			
			Integer weigthColumns=AppContext.properties.getInteger("touch panel weigth columns");
			if(weigthColumns==null)
				weigthColumns=3;
			weightColumnsSpinner.setValue(weigthColumns);
			
			// Client and provider are looked up by stored id only when one exists; with no id, the
			// pickers keep whatever they started with.
			Integer counterClientId=AppContext.properties.getInteger("counter customer");
			if(counterClientId!=null)
				clientField.setClient(Cliente.findById(counterClientId));

			Integer defaultProvider=AppContext.properties.getInteger("default provider");
			if(defaultProvider!=null)
				providerField.setProvider(Proveedor.findById(defaultProvider));
			
                        
            // Each size field receives its stored value directly, with no fallback here; the
            // default labels below show the FontDefaults value beside each one.
            menuFontSizeField.setInteger(AppContext.properties.getInteger("menu font size"));
			tableFontSizeField.setInteger(AppContext.properties.getInteger("table font size"));
			titleTableFontSizeField.setInteger(AppContext.properties.getInteger("title table font size"));
			fontSizeField.setInteger(AppContext.properties.getInteger("font size"));
			subtitleFontSizeField.setInteger(AppContext.properties.getInteger("subtitle font size"));
			titleFontSizeField.setInteger(AppContext.properties.getInteger("title font size"));
			touchFontSizeField.setInteger(AppContext.properties.getInteger("touch font size"));
			
			
			// Each default label shows the matching FontDefaults size as text, the string
			// concatenation turning the number into a string.
			defaultMenuSizeLabel.setText(FontDefaults.menuSize+"");
			defaultTableSizeLabel.setText(""+FontDefaults.tableSize+"");
			defaultTitleTableSizeLabel.setText(""+FontDefaults.titleTableSize+"");
			defaultLabelSizeLabel.setText(""+FontDefaults.labelSize+"");
			defaultSubtitleSizeLabel.setText(""+FontDefaults.subtitleSize+"");
			defaultTitleSizeLabel.setText(""+FontDefaults.titleSize+"");
			defaultTouchSizeLabel.setText(""+FontDefaults.touchSize+"");
            
                        
            
			showFavoriteBox.setSelected(AppContext.properties.getBoolean("touch panel favorite"));
			showFrequentBox.setSelected(AppContext.properties.getBoolean("touch panel frecuent"));

			// A missing division size falls back to 600, the same start value given to the
			// spinner's model.
			Integer divisionSize=AppContext.properties.getInteger("touch panel division size");
			if(divisionSize==null)
				divisionSize=600;
			divisionSizeSpinner.setValue(divisionSize);
			
			// Process, enclosure and warehouse ids are resolved to objects and selected; with no
			// stored id the box stays on the leading null entry, which save turns back into a null
			// id.
			Integer processStartId=AppContext.properties.getInteger("process start");
			if(processStartId!=null)
				processStartBox.setSelectedItem(cs.getProcessRepository().findById(processStartId));
			Integer processEndId=AppContext.properties.getInteger("process end");
			if(processEndId!=null)
				processEndBox.setSelectedItem(cs.getProcessRepository().findById(processEndId));
			
			Integer enclosureHeaderId=AppContext.properties.getInteger("enclosure");
			if(enclosureHeaderId!=null)
				enclosureBox.setSelectedItem(Recinto.findById(enclosureHeaderId));
			
			// Resolved with Almacen.findById, while the box only holds the current store's
			// warehouses, so a stored warehouse of another store finds no entry to select.
			Integer warehouseHeaderId=AppContext.properties.getInteger("warehouse");
			if(warehouseHeaderId!=null)
				warehouseBox.setSelectedItem(Almacen.findById(warehouseHeaderId));
			
			raffleCheckBox.setSelected(AppContext.properties.getBoolean("raffle one bolet"));
			
		}
		catch(AppException ex)
		{
			ExMessage.show(rootPane, ex);
		}
	}
	
	
	
	
	/**
	 * Counter client picker; save reads its client id and loadSettings sets it from the counter
	 * customer property.
	 */
	private ClientPanel clientField;
	/**
	 * Spinner bounded below by 200 with no upper bound; its value is saved as text under touch
	 * panel division size.
	 */
	private SpinnerField divisionSizeSpinner;
	/**
	 * Holds a leading null and then every Categoria; the selection's code is the touch sale
	 * category.
	 */
	private ComboBox categoryBox;
	private CheckBox noChargeBox;
	/**
	 * Holds a leading null and then every Recinto; its id is saved under enclosure.
	 */
	private ComboBox enclosureBox;
	/**
	 * Shares its list of processes with processStartBox; both start with a null entry.
	 */
	private ComboBox processEndBox;
	private JPanel touchPanel;
	private JPanel textSizePanel;
	private JPanel generalPanel;
	private JPanel processPanel;
	private JTabbedPane tabs;
	private JToolBar toolBar;
	private CaptionLabel2 minLabel;
	private CaptionLabel2 touchLabel;
	private CaptionLabel2 subtitleLabel;
	private CaptionLabel2 titleLabel;
	private CaptionLabel2 languageLabel;
	private CaptionLabel2 categoryLabel;
	private CaptionLabel2 providerLabel;
	private CaptionLabel2 revissionColumnsLabel;
	private CaptionLabel2 weightColumnsLabel;
	private CaptionLabel2 startLabel;
	private CaptionLabel2 endLabel;
	private CaptionLabel2 maxLabel;
	private CaptionLabel2 enclosureLabel;
	private CaptionLabel2 warehouseLabel;
	private CaptionLabel2 divisionSizeLabel;
	private CaptionLabel2 labelLabel;
	private CaptionLabel2 tableLabel;
	private CaptionLabel2 titleTableLabel;
	private CaptionLabel2 menuLabel;
	private CaptionLabel2 saleColumnsLabel;
	private CaptionLabel2 counterClientLabel;
	private IntegerField fontSizeField;
	private TextLabel defaultLabelSizeLabel;
	/**
	 * Entry order must match the index-to-code switches in save and loadSettings.
	 */
	private ComboBox languageBox;
	private NumericField maxCashField;
	private IntegerField menuFontSizeField;
	private TextLabel defaultMenuSizeLabel;
	private NumericField minCashField;
	private CheckBox raffleCheckBox;
	private SpinnerField revissionColumnsSpinner;
	private SpinnerField saleColumnsSpinner;
	private CheckBox showFavoriteBox;
	private CheckBox showFrequentBox;
	private ProviderField providerField;
	private ActionButton saveButton;
	/**
	 * Process chosen as start, saved by id under process start; the leading null means none.
	 */
	private ComboBox processStartBox;
	private IntegerField subtitleFontSizeField;
	private TextLabel defaultSubtitleSizeLabel;
	private IntegerField tableFontSizeField;
	private TextLabel defaultTableSizeLabel;
	private IntegerField titleFontSizeField;
	private IntegerField titleTableFontSizeField;
	private TextLabel defaultTitleTableSizeLabel;
	private IntegerField touchFontSizeField;
	private TextLabel defaultTouchSizeLabel;
	private TextLabel defaultTitleSizeLabel;
	/**
	 * Holds a leading null and then only the session store's warehouses; its id is saved under
	 * warehouse.
	 */
	private ComboBox warehouseBox;
	private SpinnerField weightColumnsSpinner;
	private JPanel cashDeliveryPanel;
	private CheckBox askInitialBalanceBox;
}
