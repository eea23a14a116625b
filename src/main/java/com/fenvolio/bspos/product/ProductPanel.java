/*
 * Shows and edits one product: the constructor stores the product (null for a new one), builds the
 * fields, fills the category, department and unit lists, then calls load and only afterwards
 * attaches the name and tag autocompletes. load copies the product into the fields, tags, image
 * and components tab. saveProduct validates the fields, writes them in one persistence transaction
 * and adopts the saved entity as the form's product. The product field is the shared state: load,
 * saveProduct, setProduct and changed replace it, and each keeps imageService pointing at the same
 * instance. While the panel is shown it listens to ChangeNotifier, so a save made elsewhere
 * updates it.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.bspos.product.buttons.PackageComponentsPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.CatSatProducto;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Departamento;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoEtiqueta;
import com.fenvolio.propsbs.persist.UnidadM;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.service.ListOption;
import com.fenvolio.propsbs.sync.ChangeNotifier;
import com.fenvolio.propsui.border.ImageBorder;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.document.CodeDocument;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import jakarta.persistence.EntityManager;

/**
 * Formulario del producto (dentro de {@link ProductPanel2}): clave, nombre, descripcion, tipo,
 * categoria, departamento, unidad, clave SAT, costo fijo, granel / divisible / gravado, activo; la
 * imagen (se suelta un archivo de imagen sobre ella, {@link ImageDropHandler}); las etiquetas (se agregan
 * escribiendo su nombre, {@link TagAutoComplete}, y se quitan con su boton, {@link TagButtons}); los
 * componentes si es un paquete ({@link PackageComponentsPanel}); y su bitacora de cambios
 * ({@link ProductLogDialog}). Al escribir el nombre sugiere los productos que ya lo tienen
 * ({@link ProductAutoComplete}): elegir uno cambia el formulario a ese producto. Sin producto da de alta
 * uno nuevo; la clave no se puede repetir.
 */
public class ProductPanel extends JPanel implements FormPanel, ChangeNotifier.Listener {

    /** Tipos de producto (columna producto.tipo). */
    private static final String[] TYPES = {"product", "service", "conditioning", "manufacturing", "package", "serial"};
    /**
     * Must equal the "package" entry of TYPES, because showComponents compares the selected
     * option's name to this value.
     */
    private static final String PACKAGE = "package";

    /**
     * Null means the form creates a new product. It is replaced by the saved entity after
     * saveProduct, by setProduct and by changed.
     */
    private Producto product;

    private TextField codeField;
    private NameField nameField;
    private TextField descriptionField;
    private ComboBox<Object> typeBox;
    private ComboBox<Object> categoryBox;
    private ComboBox<Object> departmentBox;
    private ComboBox<Object> unitBox;
    private TextField satCodeField;
    private TextField satNameField;
    private NumericField fixedCostField;
    private CheckBox bulkCheckBox;
    private CheckBox divisibleCheckBox;
    private CheckBox taxedCheckBox;
    private CheckBox activeCheckBox;
    private JPanel tagsPanel;
    private TextField tagField;
    private JLabel imageLabel;
    private ActionButton logButton;
    private JTabbedPane tabs;
    private PackageComponentsPanel componentsPanel;
    /** Operaciones del producto para la imagen; su producto es el del formulario. */
    private DataService<Producto> imageService;

    public ProductPanel() {
        initialize();
    }

    public ProductPanel(Producto product) {
        this.product = product;
        initialize();
    }

    private void initialize() {
        buildComponents();
        // The code and SAT code fields get the component name "NOT ENTER ACTION", while the other
        // fields keep their default names.
        codeField.setName("NOT ENTER ACTION");
        satCodeField.setName("NOT ENTER ACTION");
        // When the SAT code field loses focus, the catalog description is shown next to it.
        // saveProduct looks the code up again on its own and does not rely on this display.
        satCodeField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                showSatCode();
            }
        });
        // Created before load runs, because load calls imageService.setProduct. It starts with the
        // constructor's product, which may be null.
        imageService = new DataService<>(product, AppContext.session);
        // The product service and this panel are stored on the image label as client properties
        // under "product" and "panel", next to the drop handler installed on the same label.
        imageLabel.putClientProperty("product", imageService);
        imageLabel.putClientProperty("panel", this);
        imageLabel.setTransferHandler(new ImageDropHandler());
        typeBox.setRenderer(new ProductCellRenderer());
        // Changing the type reruns showComponents, so the components tab turns on or off as
        // "package" is chosen or left.
        typeBox.addActionListener(e -> showComponents());
        logButton.addActionListener(e -> showLog());
        // If a catalog fails to load, the error is shown and initialization goes on with whatever
        // lists were already filled.
        try {
            for (String type : TYPES) {
                typeBox.addItem(new ListOption(type));
            }
            // A leading null entry lets category, department and unit be left blank. saveProduct
            // turns a null selection into no reference through ref.
            categoryBox.addItem(null);
            for (Categoria category : Categoria.findAll()) {
                categoryBox.addItem(category);
            }
            departmentBox.addItem(null);
            for (Departamento department : Departamento.findAll()) {
                departmentBox.addItem(department);
            }
            unitBox.addItem(null);
            // Only active units are listed, while categories and departments list all rows.
            for (UnidadM unit : UnidadM.findActive()) {
                unitBox.addItem(unit);
            }
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
        load();
        // Despues de cargar, para que llenar los campos no abra sugerencias
        new ProductAutoComplete(nameField, this);
        new TagAutoComplete(tagField, this);
    }

    private void buildComponents() {
        codeField = new TextField();
        codeField.setDocument(new CodeDocument());
        nameField = new NameField();
        descriptionField = new TextField();
        typeBox = new ComboBox<>();
        categoryBox = new ComboBox<>();
        departmentBox = new ComboBox<>();
        unitBox = new ComboBox<>();
        satCodeField = new TextField();
        satNameField = new TextField();
        // The SAT name field is display only. showSatCode and load fill it from the catalog.
        satNameField.setEnabled(false);
        fixedCostField = new NumericField();
        bulkCheckBox = new CheckBox("bulk");
        divisibleCheckBox = new CheckBox("divisible");
        taxedCheckBox = new CheckBox("taxed");
        // Starts checked, so a new product is active unless unchecked.
        activeCheckBox = new CheckBox("active", true);
        tagsPanel = new JPanel(new BorderLayout());
        tagField = new TextField();
        // Uses the same translated hint as showImage shows when there is no image.
        imageLabel = new JLabel(Basic.labels.translate("drop image here"), SwingConstants.CENTER);
        imageLabel.setPreferredSize(new Dimension(160, 160));
        logButton = new ActionButton(Basic.labels.translate("change log"));
        componentsPanel = new PackageComponentsPanel();

        // The SAT code and its description share one form row. Extra width is split 0.3 to 0.7,
        // with a 5-pixel gap before the description.
        JPanel satPanel = new JPanel(new GridBagLayout());
        GridBagConstraints sc = new GridBagConstraints();
        sc.fill = GridBagConstraints.HORIZONTAL;
        sc.weightx = 0.3;
        satPanel.add(satCodeField, sc);
        sc.weightx = 0.7;
        sc.insets = new Insets(0, 5, 0, 0);
        satPanel.add(satNameField, sc);

        JPanel flagsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        flagsPanel.add(bulkCheckBox);
        flagsPanel.add(divisibleCheckBox);
        flagsPanel.add(taxedCheckBox);
        flagsPanel.add(activeCheckBox);

        JPanel fieldsPanel = new JPanel(new GridBagLayout());
        int row = 0;
        // row++ gives each addRow call the next grid row. The asterisk captions mark the three
        // fields saveProduct requires: code, name and type.
        addRow(fieldsPanel, row++, "*code:", codeField);
        addRow(fieldsPanel, row++, "*name:", nameField);
        addRow(fieldsPanel, row++, "description:", descriptionField);
        addRow(fieldsPanel, row++, "*type:", typeBox);
        addRow(fieldsPanel, row++, "category:", categoryBox);
        addRow(fieldsPanel, row++, "department:", departmentBox);
        addRow(fieldsPanel, row++, "unit:", unitBox);
        addRow(fieldsPanel, row++, "sat code:", satPanel);
        addRow(fieldsPanel, row++, "fixed cost:", fixedCostField);
        // An empty caption keeps the check boxes aligned in the field column.
        addRow(fieldsPanel, row++, "", flagsPanel);

        JPanel imagePanel = new JPanel(new BorderLayout(0, 5));
        imagePanel.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 10));
        JPanel imageFrame = new JPanel(new BorderLayout());
        imageFrame.setBorder(BorderFactory.createEtchedBorder());
        imageFrame.add(imageLabel, BorderLayout.CENTER);
        imagePanel.add(imageFrame, BorderLayout.NORTH);
        imagePanel.add(logButton, BorderLayout.SOUTH);

        JPanel tagsTab = new JPanel(new BorderLayout(5, 5));
        tagsTab.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel tagFieldPanel = new JPanel(new BorderLayout(5, 0));
        tagFieldPanel.add(new CaptionLabel2("tag:"), BorderLayout.WEST);
        tagFieldPanel.add(tagField, BorderLayout.CENTER);
        tagsTab.add(tagFieldPanel, BorderLayout.NORTH);
        JScrollPane tagsScroll = new JScrollPane(tagsPanel);
        tagsScroll.setPreferredSize(new Dimension(500, 110));
        tagsTab.add(tagsScroll, BorderLayout.CENTER);

        tabs = new JTabbedPane();
        tabs.addTab(Basic.labels.translate("tags"), tagsTab);
        // The components tab must stay at index 1, since showComponents enables, disables and
        // deselects it by that index.
        tabs.addTab(Basic.labels.translate("components"), componentsPanel);

        setLayout(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        top.add(fieldsPanel, BorderLayout.CENTER);
        top.add(imagePanel, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        bottom.add(tabs, BorderLayout.CENTER);
        add(bottom, BorderLayout.CENTER);
    }

    /** Un renglon del formulario: el titulo a la derecha y su campo. */
    private static void addRow(JPanel panel, int row, String caption, JComponent field) {
        // Column 0 holds the caption, right-aligned.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(4, 10, 4, 5);
        panel.add(new CaptionLabel2(caption), gbc);

        // Column 1 holds the field. It takes all extra width (weightx 1), and ipadx widens its
        // minimum size by 300 pixels.
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.ipadx = 300;
        gbc.insets = new Insets(4, 5, 4, 10);
        panel.add(field, gbc);
    }

    /** Llena los campos desde el producto (los deja como alta si no hay producto). */
    @Override
    public void load() {
        // Runs first, even with no product, so the image service never keeps a product from a
        // previous load.
        imageService.setProduct(product);
        showImage();
        showComponents();
        // The change log exists only for a product that has been persisted, so it needs a product
        // with an id.
        logButton.setEnabled(product != null && product.getId() != null);
        // For a new product only the tags are refreshed, and the function returns before any field
        // is touched.
        if (product == null) {
            loadTags();
            return;
        }
        codeField.setText(product.getCode());
        nameField.setText(product.getName());
        descriptionField.setText(product.getDescription());
        // A new ListOption is built from the stored type string, the same way initialize built the
        // list items.
        typeBox.setSelectedItem(new ListOption(product.getType()));
        categoryBox.setSelectedItem(product.getCategory());
        departmentBox.setSelectedItem(product.getDepartment());
        unitBox.setSelectedItem(product.getUnit());
        // With no SAT code, both the code and the description fields are blank.
        CatSatProducto satCode = product.getSatCode();
        satCodeField.setText(satCode == null ? "" : satCode.getCode());
        satNameField.setText(satCode == null ? "" : satCode.getDescription());
        fixedCostField.setNumber(product.getFixedCost());
        bulkCheckBox.setSelected(product.isBulk());
        divisibleCheckBox.setSelected(product.isDivisible());
        taxedCheckBox.setSelected(product.isTaxed());
        activeCheckBox.setSelected(product.isActive());
        loadTags();
    }

    /** Muestra la descripcion de la clave SAT capturada. */
    private void showSatCode() {
        try {
            // The text is trimmed. Both a missing code and a lookup error leave the description
            // blank instead of reporting anything.
            CatSatProducto satCode = CatSatProducto.findByCode(satCodeField.getText().trim());
            satNameField.setText(satCode == null ? "" : satCode.getDescription());
        } catch (AppException ex) {
            satNameField.setText("");
        }
    }

    @Override
    public void save() throws AppException {
        saveProduct();
    }

    /** Valida y guarda el producto (alta o cambios); los cambios de categoria, departamento y clave SAT quedan en la bitacora. */
    public void saveProduct() throws AppException {
        String code = codeField.getText().trim();
        // The code is checked after trimming, so a code of only spaces counts as missing.
        if (code.isEmpty() || nameField.isEmpty() || typeBox.getSelectedItem() == null) {
            throw new RequiredFieldException("need fill required fields");
        }
        // Fixed cost is optional. The error is raised only when the field has text but
        // isEmptyValue reports it as having no value.
        if (!fixedCostField.isEmpty() && fixedCostField.isEmptyValue()) {
            throw new RequiredFieldException("need fill required fields");
        }
        // Codes are unique. A match passes only when it equals the product being edited. For a new
        // product, equals(null) is false, so any match is rejected.
        Producto existing = Producto.findByCode(code);
        if (existing != null && !existing.equals(product)) {
            throw new BusinessException("code already exists");
        }
        // The SAT code is resolved before the transaction starts. A blank field means no SAT code,
        // and text that is not in the catalog stops the save.
        String satText = satCodeField.getText().trim();
        CatSatProducto satCode = satText.isEmpty() ? null : CatSatProducto.findByCode(satText);
        if (!satText.isEmpty() && satCode == null) {
            throw new BusinessException("sat code does not exist");
        }

        // A one-element array carries the entity out of the lambda, because locals captured by a
        // lambda must be effectively final.
        Producto[] saved = new Producto[1];
        AppContext.persistence.execute(em -> {
            // An edited product is read again by id inside this transaction. A null result means
            // the row no longer exists.
            Producto target = product == null ? new Producto() : em.find(Producto.class, product.getId());
            if (target == null) {
                throw new BusinessException("product does not exist");
            }
            // Entities selected in the combo boxes are read again through em, so the product
            // refers to instances from this transaction.
            Categoria category = ref(em, Categoria.class, (Categoria) categoryBox.getSelectedItem(), Categoria::getId);
            Departamento department = ref(em, Departamento.class, (Departamento) departmentBox.getSelectedItem(), Departamento::getId);
            CatSatProducto sat = ref(em, CatSatProducto.class, satCode, CatSatProducto::getId);
            // A new product gets its category, department and SAT code set directly. An existing
            // one goes through the change methods, which receive the session (or its user) and em,
            // so each change can be recorded.
            if (target.getId() == null) {
                target.setCategory(category);
                target.setDepartment(department);
                target.setSatCode(sat);
            } else {
                target.changeCategory(category, AppContext.session, em);
                target.changeDepartment(department, AppContext.session.user, em);
                target.changeSatCode(sat, AppContext.session, em);
            }
            target.setCode(code);
            target.setName(nameField.getText().trim());
            target.setDescription(descriptionField.getText().trim());
            target.setType(((ListOption) typeBox.getSelectedItem()).getName());
            target.setUnit(ref(em, UnidadM.class, (UnidadM) unitBox.getSelectedItem(), UnidadM::getId));
            target.setFixedCost(fixedCostField.getValue());
            target.setBulk(bulkCheckBox.isSelected());
            target.setDivisible(divisibleCheckBox.isSelected());
            target.setTaxed(taxedCheckBox.isSelected());
            target.setActive(activeCheckBox.isSelected());
            // Only a new product needs persist. The found product is already managed by em, so its
            // setter changes need no extra call.
            if (target.getId() == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        // Runs only if execute returned without throwing, so a failed save leaves the previous
        // product in place.
        product = saved[0];
        imageService.setProduct(product);
        logButton.setEnabled(true);
        // Called again because the product now has an id, which a package needs before its
        // components tab can be enabled.
        showComponents();
    }

    /** La entidad elegida en el formulario, leida en la transaccion. */
    private static <T> T ref(EntityManager em, Class<T> type, T entity, Function<T, Integer> id) {
        // Null passes through as null. Otherwise the entity is found by its id: for a category
        // with id 7, this runs em.find(Categoria.class, 7).
        return entity == null ? null : em.find(type, id.apply(entity));
    }

    @Override
    public Object getEntity() {
        // For a new product this stays null until the first successful save.
        return product;
    }

    public Producto getProduct() {
        return product;
    }

    /** Cambia el formulario a otro producto (por ejemplo, uno elegido por su nombre). */
    public void setProduct(Producto product) {
        // Every field is reloaded from the new product, including the image, tags and components.
        this.product = product;
        load();
    }

    /** Muestra las etiquetas asignadas al producto, cada una con su boton para quitarla. */
    public void loadTags() {
        // The tag panel is rebuilt from scratch and the tag input is cleared each time. The
        // current product, possibly null, is passed to the lookup and to TagButtons.
        tagsPanel.removeAll();
        tagField.setText("");
        try {
            tagsPanel.add(TagButtons.createPanel(ProductoEtiqueta.findByProduct(product), product, this),
                    BorderLayout.NORTH);
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
        tagsPanel.revalidate();
        tagsPanel.repaint();
    }

    /** Vuelve a leer las etiquetas despues de cambiarlas. */
    public void refreshTags() {
        loadTags();
    }

    /** Muestra la imagen del producto, o el aviso de que se puede soltar una. */
    private void showImage() {
        // A null image and a zero-length array both count as no image. An image is drawn through
        // the label's border, and its hint text is cleared.
        byte[] image = product == null ? null : product.getImage();
        boolean hasImage = image != null && image.length > 0;
        imageLabel.setBorder(hasImage ? new ImageBorder(image) : null);
        imageLabel.setText(hasImage ? "" : Basic.labels.translate("drop image here"));
    }

    /** Los componentes solo aplican a un paquete ya guardado. */
    private void showComponents() {
        // The tab needs both the type selected in the box and the stored product to be a package,
        // and the product must be saved. For example, a new product with "package" chosen keeps
        // the tab disabled until it is saved.
        ListOption type = (ListOption) typeBox.getSelectedItem();
        boolean isPackage = type != null && PACKAGE.equals(type.getName())
                && product != null && product.getId() != null && product.isPackage();
        tabs.setEnabledAt(1, isPackage);
        if (!isPackage) {
            // If the disabled components tab is the one showing, the view moves back to the tags
            // tab.
            if (tabs.getSelectedIndex() == 1) {
                tabs.setSelectedIndex(0);
            }
            return;
        }
        try {
            componentsPanel.setProduct(product);
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
    }

    /** Abre la bitacora de cambios del producto. */
    private void showLog() {
        // A new product has no log, so the click is ignored.
        if (product != null && product.getId() != null) {
            new ProductLogDialog(product).setVisible(true);
        }
    }

    /** Otro lado guardo el producto (por ejemplo, su imagen): el formulario toma la version guardada. */
    @Override
    public void changed(boolean imageChanged, Object entity) {
        // Only a notice about this same product is taken. The form adopts the notifier's instance,
        // but it redraws only the image, and only when imageChanged is true. The other fields keep
        // what was typed.
        if (entity instanceof Producto && entity.equals(product)) {
            product = (Producto) entity;
            imageService.setProduct(product);
            if (imageChanged) {
                showImage();
            }
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The panel registers when it joins a displayed hierarchy. removeNotify unregisters it
        // before the superclass detaches it, so a closed form gets no more notices.
        ChangeNotifier.addListener(this);
    }

    @Override
    public void removeNotify() {
        ChangeNotifier.removeListener(this);
        super.removeNotify();
    }
}
