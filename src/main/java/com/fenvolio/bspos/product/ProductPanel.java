package com.fenvolio.bspos.product;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.CatSatProducto;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Departamento;
import com.fenvolio.propsbs.persist.Etiqueta;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoEtiqueta;
import com.fenvolio.propsbs.persist.UnidadM;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.document.CodeDocument;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;

import java.awt.Color;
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

import jakarta.persistence.EntityManager;

/**
 * Formulario del producto (dentro de {@link ProductPanel2}): clave, nombre, descripcion, tipo,
 * categoria, departamento, unidad, clave SAT, costo fijo, granel / divisible / gravado, activo, y las
 * etiquetas asignadas. Sin producto da de alta uno nuevo; la clave no se puede repetir.
 */
public class ProductPanel extends JPanel implements FormPanel {

    /** Tipos de producto (columna producto.tipo). */
    private static final String[] TYPES = {"product", "service", "conditioning", "manufacturing", "package", "serial"};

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

    public ProductPanel() {
        initialize();
    }

    public ProductPanel(Producto product) {
        this.product = product;
        initialize();
    }

    private void initialize() {
        buildComponents();
        codeField.setName("NOT ENTER ACTION");
        satCodeField.setName("NOT ENTER ACTION");
        satCodeField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                showSatCode();
            }
        });
        try {
            for (String type : TYPES) {
                typeBox.addItem(new ComboItem(type, Inside.labels.translate(type)));
            }
            categoryBox.addItem(null);
            for (Categoria category : Categoria.findAll()) {
                categoryBox.addItem(category);
            }
            departmentBox.addItem(null);
            for (Departamento department : Departamento.findAll()) {
                departmentBox.addItem(department);
            }
            unitBox.addItem(null);
            for (UnidadM unit : UnidadM.findActive()) {
                unitBox.addItem(unit);
            }
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
        load();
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
        satNameField.setEnabled(false);
        fixedCostField = new NumericField();
        bulkCheckBox = new CheckBox("bulk");
        divisibleCheckBox = new CheckBox("divisible");
        taxedCheckBox = new CheckBox("taxed");
        activeCheckBox = new CheckBox("active", true);
        tagsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        tagsPanel.setBorder(BorderFactory.createTitledBorder(Basic.labels.translate("tags")));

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

        setLayout(new GridBagLayout());
        int row = 0;
        addRow(row++, "*code:", codeField);
        addRow(row++, "*name:", nameField);
        addRow(row++, "description:", descriptionField);
        addRow(row++, "*type:", typeBox);
        addRow(row++, "category:", categoryBox);
        addRow(row++, "department:", departmentBox);
        addRow(row++, "unit:", unitBox);
        addRow(row++, "sat code:", satPanel);
        addRow(row++, "fixed cost:", fixedCostField);
        addRow(row++, "", flagsPanel);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(10, 10, 10, 10);
        add(tagsPanel, gbc);
    }

    /** Un renglon del formulario: el titulo a la derecha y su campo. */
    private void addRow(int row, String caption, JComponent field) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(4, 10, 4, 5);
        add(new CaptionLabel2(caption), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.ipadx = 300;
        gbc.insets = new Insets(4, 5, 4, 10);
        add(field, gbc);
    }

    /** Llena los campos desde el producto (los deja como alta si no hay producto). */
    @Override
    public void load() {
        if (product == null) {
            return;
        }
        codeField.setText(product.getCode());
        nameField.setText(product.getName());
        descriptionField.setText(product.getDescription());
        typeBox.setSelectedItem(new ComboItem(product.getType(), null));
        categoryBox.setSelectedItem(product.getCategory());
        departmentBox.setSelectedItem(product.getDepartment());
        unitBox.setSelectedItem(product.getUnit());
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
        if (code.isEmpty() || nameField.isEmpty() || typeBox.getSelectedItem() == null) {
            throw new RequiredFieldException("need fill required fields");
        }
        if (!fixedCostField.isEmpty() && fixedCostField.isEmptyValue()) {
            throw new RequiredFieldException("need fill required fields");
        }
        Producto existing = Producto.findByCode(code);
        if (existing != null && !existing.equals(product)) {
            throw new BusinessException("code already exists");
        }
        String satText = satCodeField.getText().trim();
        CatSatProducto satCode = satText.isEmpty() ? null : CatSatProducto.findByCode(satText);
        if (!satText.isEmpty() && satCode == null) {
            throw new BusinessException("sat code does not exist");
        }

        Producto[] saved = new Producto[1];
        AppContext.persistence.execute(em -> {
            Producto target = product == null ? new Producto() : em.find(Producto.class, product.getId());
            if (target == null) {
                throw new BusinessException("product does not exist");
            }
            Categoria category = ref(em, Categoria.class, (Categoria) categoryBox.getSelectedItem(), Categoria::getId);
            Departamento department = ref(em, Departamento.class, (Departamento) departmentBox.getSelectedItem(), Departamento::getId);
            CatSatProducto sat = ref(em, CatSatProducto.class, satCode, CatSatProducto::getId);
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
            target.setType((String) ((ComboItem) typeBox.getSelectedItem()).getValue());
            target.setUnit(ref(em, UnidadM.class, (UnidadM) unitBox.getSelectedItem(), UnidadM::getId));
            target.setFixedCost(fixedCostField.getValue());
            target.setBulk(bulkCheckBox.isSelected());
            target.setDivisible(divisibleCheckBox.isSelected());
            target.setTaxed(taxedCheckBox.isSelected());
            target.setActive(activeCheckBox.isSelected());
            if (target.getId() == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        product = saved[0];
    }

    /** La entidad elegida en el formulario, leida en la transaccion. */
    private static <T> T ref(EntityManager em, Class<T> type, T entity, Function<T, Integer> id) {
        return entity == null ? null : em.find(type, id.apply(entity));
    }

    @Override
    public Object getEntity() {
        return product;
    }

    public Producto getProduct() {
        return product;
    }

    /** Cambia el formulario a otro producto (por ejemplo, uno elegido por su nombre). */
    public void setProduct(Producto product) {
        this.product = product;
        load();
    }

    /** Muestra las etiquetas asignadas al producto. */
    public void loadTags() {
        tagsPanel.removeAll();
        try {
            for (ProductoEtiqueta productTag : ProductoEtiqueta.findByProduct(product)) {
                tagsPanel.add(createTagLabel(productTag.getTag()));
            }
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

    private static JLabel createTagLabel(Etiqueta tag) {
        JLabel label = new JLabel(tag.getName());
        label.setOpaque(true);
        label.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
        if (tag.getColor() == null) {
            return label;
        }
        try {
            Color color = Color.decode(tag.getColor());
            label.setBackground(color);
            // texto blanco sobre fondos oscuros y negro sobre fondos claros
            double brightness = (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255;
            label.setForeground(brightness < 0.5 ? Color.WHITE : Color.BLACK);
        } catch (NumberFormatException ex) {
            // etiqueta sin color valido: colores normales
        }
        return label;
    }
}
