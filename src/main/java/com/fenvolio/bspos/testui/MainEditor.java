/*
 * Small Swing editor that places text labels on a free-form canvas and turns them into a
 * JasperReports report. Labels appear at a fixed spot and are moved by dragging. Export walks the
 * canvas and writes each label's bounds and text as a staticText element into mi_reporte.jrxml in
 * the working directory. Preview compiles that file rather than the canvas, so it shows the state
 * at the last export and fails until an export has been written. Clear empties the canvas but
 * leaves the exported file in place.
 */
package com.fenvolio.bspos.testui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JasperViewer;

public class MainEditor extends JFrame {

    /**
     * With no layout manager, each label's bounds are both its position on screen and the
     * coordinates written to the report.
     */
    private JPanel designPanel;

    public MainEditor() {
        setTitle("Editor Gráfico de Reportes Jasper");
        setSize(900, 600);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLocationRelativeTo(null);

        buildLayout();
    }

    private void buildLayout() {
        designPanel = new JPanel(null); // null layout para colocar elementos en posiciones exactas
        designPanel.setBackground(Color.WHITE);
        designPanel.setBorder(BorderFactory.createTitledBorder("Diseño del Reporte"));

        JScrollPane scrollPane = new JScrollPane(designPanel);

        // Panel de botones
        JPanel buttonPanel = new JPanel();
        JButton btnAddText = new JButton("Agregar Texto");
        JButton btnExport = new JButton("Exportar JRXML");
        JButton btnPreview = new JButton("Vista Previa");
        JButton btnClear = new JButton("Limpiar");

        btnAddText.addActionListener(e -> addTextLabel());
        btnExport.addActionListener(e -> exportJrxml());
        btnPreview.addActionListener(e -> showPreview());
        btnClear.addActionListener(e -> {
            // Only the canvas is emptied; mi_reporte.jrxml keeps its last exported content for
            // preview.
            designPanel.removeAll();
            designPanel.repaint();
        });

        buttonPanel.add(btnAddText);
        buttonPanel.add(btnExport);
        buttonPanel.add(btnPreview);
        buttonPanel.add(btnClear);

        getContentPane().add(buttonPanel, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
    }

    private void addTextLabel() {
        JLabel label = new JLabel("Texto...");
        // Every new label appears at 50,50 with size 100x30, so several added in a row stack on
        // top of each other until dragged apart.
        label.setBounds(50, 50, 100, 30);
        label.setOpaque(true);
        label.setBackground(new Color(255, 255, 200));
        label.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        // Drag
        MouseAdapter ma = new MouseAdapter() {
            Point offset;
            @Override
            public void mousePressed(MouseEvent e) {
                // The press point is relative to the label and is kept as the grab offset.
                offset = e.getPoint();
            }
            @Override
            public void mouseDragged(MouseEvent e) {
                Point loc = label.getLocation();
                // Drag coordinates are also relative to the label, so the difference from the grab
                // offset is the distance to move it. For example, a label grabbed at 10,5 and
                // dragged to 30,25 moves 20 right and 20 down.
                loc.translate(e.getX() - offset.x, e.getY() - offset.y);
                label.setLocation(loc);
            }
        };

        label.addMouseListener(ma);
        label.addMouseMotionListener(ma);

        designPanel.add(label);
        designPanel.repaint();
    }

    private void exportJrxml() {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\"\n");
            xml.append("              xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
            xml.append("              xsi:schemaLocation=\"http://jasperreports.sourceforge.net/jasperreports http://jasperreports.sourceforge.net/xsd/jasperreport.xsd\"\n");
            // Margins are 20 points on each side, and columnWidth 555 equals the page width of 595
            // minus both side margins.
            xml.append("              name=\"reporte_dinamico\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">\n");
            xml.append("  <detail>\n");
            xml.append("    <band height=\"800\">\n");

            // Only JLabel children are exported, in the panel's component order, all inside a
            // single detail band.
            for (Component c : designPanel.getComponents()) {
                if (c instanceof JLabel label) {
                    xml.append("      <staticText>\n");
                    xml.append("        <reportElement x=\"" + label.getX() + "\" y=\"" + label.getY() + "\" width=\"" + label.getWidth() + "\" height=\"" + label.getHeight() + "\"/>\n");
                    // Placing the label text inside CDATA means characters such as < and & need no
                    // escaping.
                    xml.append("        <text><![CDATA[" + label.getText() + "]]></text>\n");
                    xml.append("      </staticText>\n");
                }
            }

            xml.append("    </band>\n");
            xml.append("  </detail>\n");
            xml.append("</jasperReport>");

            // The path is relative, so the file lands in the process working directory and each
            // export overwrites the previous one.
            Files.write(Paths.get("mi_reporte.jrxml"), xml.toString().getBytes());
            JOptionPane.showMessageDialog(this, "JRXML exportado correctamente.");
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error al exportar: " + e.getMessage());
        }
    }

    private void showPreview() {
        try {
            JasperReport jasperReport = JasperCompileManager.compileReport("mi_reporte.jrxml");
            // An empty data source with its default single record fills the detail band once, and
            // no parameters are passed.
            JasperPrint print = JasperFillManager.fillReport(jasperReport, null, new JREmptyDataSource());
            // false keeps the application running when the viewer window is closed.
            JasperViewer.viewReport(print, false);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error en vista previa: " + e.getMessage());
        }
    }

    public static void main(String[] args) {
        // Builds and shows the frame on the event dispatch thread.
        SwingUtilities.invokeLater(() -> new MainEditor().setVisible(true));
    }
}
