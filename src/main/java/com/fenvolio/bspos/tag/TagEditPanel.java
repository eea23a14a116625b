package com.fenvolio.bspos.tag;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Etiqueta;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Form for creating or editing a tag. When no entity is given, tag stays null until the first
 * save.
 */
public class TagEditPanel extends JPanel implements FormPanel {

    private Etiqueta tag = null;

    private TextField nameField;
    private JButton colorButton;
    private CheckBox activeCheckBox;

    public TagEditPanel() {
        buildLayout();
    }

    public TagEditPanel(Etiqueta tag) {
        this.tag = tag;
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Primera columna: Etiquetas
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(10, 10, 10, 5); // Margen alrededor de las etiquetas

        // JLabel para name
        CaptionLabel2 lblName = new CaptionLabel2("*name:");
        add(lblName, gbc);

        // Segunda columna: Campos
        gbc.gridx = 1;
        gbc.ipadx = 200; // Ancho fijo para el campo de texto
        gbc.anchor = GridBagConstraints.WEST; // Alineación
        gbc.insets = new Insets(10, 5, 10, 10); // Margen alrededor de los campos

        // Campo de texto para name
        nameField = new TextField();
        add(nameField, gbc);
        gbc.ipadx = 0; // Resetear padding para los siguientes componentes

        gbc.insets = new Insets(10, 10, 10, 10);
        // Botón para elegir el color
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.ipadx = 60; // Tamaño mínimo permitido
        gbc.ipady = 20; // Tamaño mínimo permitido
        colorButton = new JButton();
        add(colorButton, gbc);
        gbc.ipadx = 0; // Resetear padding para los siguientes componentes
        gbc.ipady = 0; // Resetear padding para los siguientes componentes

        // Checkbox para active
        gbc.gridx = 1;
        // gridy is still 1, so the checkbox shares the row with the color button. fill is reset
        // here because the button's BOTH would otherwise carry over.
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHEAST;

        activeCheckBox = new CheckBox("active", true);
        activeCheckBox.setBorder(BorderFactory.createLineBorder(Color.yellow));
        add(activeCheckBox, gbc);

        // Inicializar botón de color con un color por defecto
        colorButton.setBackground(Color.GREEN);

        // Acción para el botón de color
        colorButton.addActionListener(e -> pickColor());

        // Cargar datos iniciales
        load();
    }

    @Override
    public void save() throws AppException {
        if (nameField.isEmpty()) {
            throw new RequiredFieldException("need fill required fields");
        }

        // The button background is the only place the chosen color is kept. It is saved as
        // uppercase hex with alpha dropped, e.g. RGB(26,43,60) becomes "#1A2B3C".
        Color selectedColor = colorButton.getBackground();
        String colorHex = String.format("#%02X%02X%02X", selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue());
        // The current tag (null when new) is passed in and replaced by the returned one, so
        // getEntity gives the saved tag afterwards.
        tag = DataService.save(
                colorHex,
                nameField.getText(),
                activeCheckBox.isSelected(),
                tag);
    }

    @Override
    public void load() {
        // For a new tag the fields keep their defaults: green color and active checked.
        if (tag == null) {
            return;
        }

        nameField.setText(tag.getName());

        // A null color keeps the default green background.
        if (tag.getColor() != null) {
            // Obtener el color de la etiqueta
            Color tagColor = Color.decode(tag.getColor());

            // Establecer el color en el botón
            colorButton.setBackground(tagColor);
        }

        activeCheckBox.setSelected(tag.isActive());
    }

    @Override
    public Object getEntity() {
        return tag;
    }

    private void pickColor() {
        Color selectedColor = JColorChooser.showDialog(this, "Select a Color", colorButton.getBackground());
        // A null result means the chooser was cancelled, so the previous color stays.
        if (selectedColor != null) {
            colorButton.setBackground(selectedColor);
        }
    }
}
