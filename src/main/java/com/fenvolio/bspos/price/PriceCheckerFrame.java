/*
 * Builds a price-checker dialog: when the user enters a product or picks another price list, it
 * shows the product's name, image and price under the chosen list. Both events lead to
 * onProductChanged, which starts a new thread to run updatePrice. That method holds updateLock, so
 * runs follow one another, and it touches Swing components only through the event thread. It reads
 * the combo and the product there, calculates the price on the worker thread, writes the labels
 * back on the event thread, and always clears the product input at the end. initialize fills the
 * price-list combo and selects the default list from the app settings.
 */
package com.fenvolio.bspos.price;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.m.productsearch.ExistenceLookup;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceException;
import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsbs.images.ImageLoader;
import com.fenvolio.propsui.border.ImageBorder;
import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PriceCheckerFrame extends BaseDialog implements ProductEntryListener {

    /**
     * A single calculator, built with the shared AppContext, serves every update of this dialog.
     */
    private final PriceCalculator priceService = new PriceCalculator(true, AppContext.instance);

    private ExistenceLookup productPanel;
    
    private ValueLabel fromLabel;
    private JLabel imageLabel;
    private ValueLabel nameLabel;
    private ValueLabel normalPriceLabel;
    private ValueLabel priceLabel;
    private ComboBox priceListCombo;
    
    /**
     * Creates the price checker dialog
     */
    public PriceCheckerFrame() {
        initialize();
    }

    private void initialize() {
        try {

            initComponents();
            
            fromLabel.setBorder(new LineBorder(Color.BLACK));
            fromLabel.setBorder(new LineBorder(Color.BLACK));
            
            
            normalPriceLabel.setBorder(new LineBorder(Color.BLACK));
            
            priceLabel.setBorder(new LineBorder(Color.BLACK));
            nameLabel.setBorder(new LineBorder(Color.BLACK));
            nameLabel.setForeground(Color.BLACK);
            
            // The price is the main figure, so it uses the large font, starting in the blue
            // no-discount colour.
            priceLabel.setFont(FontSettings.LARGE);
            setPriceColor(false);

            fromLabel.setText("...");
            normalPriceLabel.setText("...");
            priceLabel.setText("...");
            nameLabel.setText("...");
            
            // From here on, product changes in the lookup panel call onProductChanged on this
            // dialog.
            productPanel.addListener(this);
            fromLabel.setForeground(Colors.HIGHLIGHT);
            

            Basic.translateAll(getComponents());

            setLocationRelativeTo(null);

            // The permission check decides whether findAll also returns lists that need
            // authorization.
            boolean requiresAuth = AppContext.instance.permissions.hasPermission("price list, list that requires authorization");
            priceListCombo.setModel(new DefaultComboBoxModel<>(ListaDePrecio.findAll(requiresAuth).toArray()));
            ListaDePrecio listaDePrecio = AppContext.instance.settings.getDefaultPriceList();
            // Without a default price list the dialog cannot price anything, so a PriceException
            // is thrown here, and the combo selection and enablement steps below it do not run.
            if (listaDePrecio == null) {
                throw new PriceException("select default price list");
            }
            // Selecting a different item fires an ItemEvent, which can start a price update; with
            // no product entered yet, updatePrice returns early.
            priceListCombo.setSelectedItem(listaDePrecio);

            // Only privileged users may change the price list; for everyone else the combo stays
            // fixed on the default.
            if (AppContext.instance.permissions.isPrivileged() == true) {
                priceListCombo.setEnabled(true);
            } else {
                priceListCombo.setEnabled(false);
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void initComponents() {

        imageLabel = new JLabel();
        productPanel = new ExistenceLookup();
        priceListCombo = new ComboBox();
        nameLabel = new ValueLabel();
        priceLabel = new ValueLabel();
        fromLabel = new ValueLabel();
        normalPriceLabel = new ValueLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);

        priceListCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onPriceListChanged(evt);
            }
        });

        nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        nameLabel.setVerticalAlignment(SwingConstants.TOP);
        nameLabel.setText("name");

        priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        priceLabel.setText("price");

        fromLabel.setText("from");

        normalPriceLabel.setText("normal price");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(priceLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(imageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(productPanel, GroupLayout.PREFERRED_SIZE, 324, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(fromLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(normalPriceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(productPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fromLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(normalPriceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(priceLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(imageLabel, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    private void onPriceListChanged(ItemEvent evt) {
        // A selection change fires both DESELECTED and SELECTED; acting only on SELECTED starts
        // one update instead of two.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            onProductChanged();
        }
    }
    
    /**
     * Shared by all update threads, so a fast run of product or list changes is priced one at a
     * time in the order the threads get the lock.
     */
    private final Object updateLock = new Object();

    private void updatePrice(){
      synchronized (updateLock) {
        try {
            // The array is a holder that lets the lambda pass values back, since a lambda cannot
            // assign local variables.
            final Object[] input = new Object[2];
            // invokeAndWait reads the combo and the product on the event thread and blocks this
            // worker until both are captured.
            SwingUtilities.invokeAndWait(() -> {
                input[0] = priceListCombo.getSelectedItem();
                input[1] = productPanel.getProduct();
            });
            ListaDePrecio listaDePrecios = (ListaDePrecio) input[0];
            Producto producto = (Producto) input[1];
            // With no product entered there is nothing to price; the finally block still runs, so
            // the input is reset even then.
            if(producto == null) {
                return;
            }
            
                // Runs on the worker thread, so a slow calculation does not freeze the dialog.
                PriceResult resultado = priceService.calculate(producto, listaDePrecios, AppContext.instance.pricingContext);
                
                SwingUtilities.invokeAndWait(() -> {
                  // Wrapping the name in html lets the JLabel wrap a long name over several lines.
                  nameLabel.setText("<html>" + producto.getName() + "</html>");
                    
                  if(producto.getImage() != null){
                        // When the product has an image, the ImageBorder draws it; otherwise the
                        // border is emptied and a fallback icon loaded from image.png next to this
                        // class is shown.
                        imageLabel.setBorder(new ImageBorder(producto.getImage()));
                    }else{
                        imageLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
                        imageLabel.setIcon(ImageLoader.load("image.png", getClass()));
                    }
                  
                  // A positive discount shows the promotion: the from value, the normal price and
                  // the discounted price, each rounded HALF_UP to two decimals (12.345 becomes
                  // 12.35), with the price in the highlight colour.
                  if(resultado.getDiscount().compareTo(BigDecimal.ZERO) > 0){
                      String from = "Apartir de: " + (resultado.getFromValue() != null ? resultado.getFromValue().setScale(2, RoundingMode.HALF_UP) : "");
                      fromLabel.setText(from);
                      normalPriceLabel.setText("Normal $" + resultado.getNormalPrice().setScale(2, RoundingMode.HALF_UP));
                      priceLabel.setText("$" + resultado.getPrice().setScale(2, RoundingMode.HALF_UP));
                      setPriceColor(true);
                  }else{
                      // With no discount the helper labels go back to placeholders, and the price
                      // label shows the normal price as returned, with no setScale, in blue.
                      fromLabel.setText("...");
                      normalPriceLabel.setText("...");
                      priceLabel.setText("$" + resultado.getNormalPrice());
                      setPriceColor(false);
                  }
                  
                });

        }catch (InterruptedException | InvocationTargetException ex) {
            // Failures of the invokeAndWait hand-offs, an interrupt or an exception thrown in a
            // lambda, are only logged.
            Logger.getGlobal().log(Level.SEVERE, null, ex);
        } catch (AppException ex) {
            // A pricing error met on the worker thread is shown to the user on the event thread.
            SwingUtilities.invokeLater(() -> ExMessage.show(rootPane, ex));
        }finally{
            // Clearing the lookup input after every attempt readies the panel for the next
            // product.
            SwingUtilities.invokeLater(() -> productPanel.resetInput());
        }
        
       
      }
    }
    
    @Override
    protected void onClose() {
        
    }

    @Override
    public void onProductConfirmed() {        
    }

    @Override
    public void onProductChanged() {
        // Each change starts its own thread so the listener returns at once; updateLock then makes
        // the threads run one after another.
        new Thread(() -> updatePrice()).start();
    }

    @Override
    protected String getDialogTitle() {
        return MainFrame.translatePath("inventory->price->checker");
    }

    /**
     * True means the discounted price, shown in the highlight colour, and false the normal price,
     * shown in blue.
     */
    private void setPriceColor(boolean outOfGeneral) {
        if(outOfGeneral){
            priceLabel.setForeground(Colors.HIGHLIGHT);
        }else{
            priceLabel.setForeground(Color.BLUE);
        }
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
