/*
 * Builds an undecorated Swing main window with a dark top bar, a left sidebar and a white
 * JDesktopPane in the center, and draws its own minimize, maximize and close controls, window
 * dragging and right/bottom edge resizing. Shortcuts are registered through addTopItem and
 * addSideItem, each of which creates a button plus a matching popup menu item kept in an ordered
 * list. relayoutTopBar and relayoutSideBar then rebuild the visible buttons from those lists and
 * move whatever does not fit into an overflow popup behind a "⋮" button. Relayout reruns after
 * every added item, after each frame resize and after each maximize toggle, each time reading the
 * current panel sizes. Every shortcut and menu action shows a message dialog, except Salir and the
 * close button, which end the process.
 */
package com.fenvolio.bspos.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Pantalla principal de la aplicación con estilo de navegador.
 *
 * Barra principal oscura con:
 * - Un logo a la izquierda,
 * - Varios botones dentro del mismo panel principal,
 * - Un menú principal de tres rayas y un menú con submenús,
 * - Control de ventana (maximizar/desmaximizar, minimizar, cerrar)
 */
public class PrincipalA extends JFrame {

    /**
     * Height of the top bar and its styled buttons; the window-control buttons are squares of this
     * size.
     */
    private static final int TOP_BUTTON_HEIGHT = 50;
    /**
     * Height of the top overflow "⋮" button. Its width is this plus 6 (46), which
     * measureButtonWidth also uses as the minimum width of a labelled top shortcut.
     */
    private static final int OVERFLOW_BUTTON_SIZE = 40;
    /**
     * Width in pixels of the strip along the right and bottom frame edges where the cursor turns
     * into a resize cursor and dragging resizes the window.
     */
    private static final int RESIZE_MARGIN = 10;
    /**
     * Title width reserved in availableTopWidth before shortcuts get any space, and also the title
     * panel's minimum width.
     */
    private static final int MIN_TITLE_WIDTH = 180;
    /**
     * Horizontal gap of the shortcut FlowLayout; relayoutTopBar adds it to every measured button
     * width.
     */
    private static final int ITEM_GAP = 5;

    /**
     * Preferred sidebar width; BorderLayout WEST keeps this width and stretches the height.
     */
    private static final int SIDEBAR_WIDTH = 60;
    /**
     * Side shortcuts and the sidebar overflow button are fixed squares of this size.
     */
    private static final int SIDEBAR_BUTTON_SIZE = 50;
    /**
     * Empty border above and below the sidebar button column, subtracted twice from the sidebar
     * height in relayoutSideBar.
     */
    private static final int PANEL_GAP = 5;
    /**
     * Rigid vertical gap added after every sidebar button, so each button occupies 55 pixels of
     * height in the relayout arithmetic.
     */
    private static final int SEPARATOR_GAP = 5;

    private static final Color TOP_BAR_COLOR = new Color(24, 24, 24);
    /**
     * Same as the bar color, so buttons blend into the bar until hovered.
     */
    private static final Color BUTTON_BACKGROUND = new Color(24, 24, 24);
    private static final Color HOVER_COLOR = new Color(60, 60, 60);
    /**
     * Hover color used only by the close button.
     */
    private static final Color CLOSE_COLOR = new Color(196, 43, 28);
    private static final Color SIDEBAR_COLOR = Color.DARK_GRAY;

    /**
     * Registration order is kept: earlier entries get direct slots first and later ones spill into
     * the overflow popup. Each entry holds both widgets so a relayout can move it between the bar
     * and the popup.
     */
    private final List<ToolbarEntry> topEntries = new ArrayList<>();
    private final List<SidebarEntry> sidebarEntries = new ArrayList<>();

    /**
     * Pointer offset from the window's top-left corner, captured on a left press over the bar and
     * used by mouseDragged to move the window. The frame-level press listener in
     * installResizeHandling also writes this field.
     */
    private Point dragOffset;
    /**
     * While true, dragging and edge resizing do nothing, and the maximize button shows the restore
     * glyph.
     */
    private boolean maximized;
    /**
     * Bounds saved just before maximizing and reapplied on restore; null until the first maximize.
     */
    private Rectangle restoreBounds;

    private JPanel topPanel;
    private JPanel titlePanel;
    /**
     * Rebuilt from topEntries on every relayout; holds the shortcuts that fit and, when needed,
     * the overflow button as its last child.
     */
    private JPanel toolbarButtonsPanel;
    private JPanel overflowWrapper;
    private JPanel windowControlsPanel;

    private JPanel sidePanel;
    /**
     * Rebuilt from sidebarEntries on every relayout as alternating buttons and rigid gaps.
     */
    private JPanel sidebarButtonsPanel;

    private JButton homeButton;
    private JButton maximizeButton;
    private JButton overflowButton;
    private JButton sidebarOverflowButton;

    private JMenu mainMenu;
    private JLabel titleLabel;

    private JPopupMenu overflowPopup;
    private JPopupMenu sidebarOverflowPopup;

    private JDesktopPane desktopPane;

    public PrincipalA() {
        buildUi();
    }

    /**
     * The order matters here. Both bars must exist before addTopItem and addSideItem run, because
     * those relayout immediately. homeButton is assigned only inside createTopBar, so its listener
     * can be attached only afterwards.
     */
    private void buildUi() {
        setUndecorated(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLayout(new BorderLayout());

        setPreferredSize(new Dimension(1400, 900));
        setMinimumSize(new Dimension(900, 600));

        topPanel = createTopBar();
        add(topPanel, BorderLayout.NORTH);

        sidePanel = createSideBar();
        add(sidePanel, BorderLayout.WEST);

        desktopPane = new JDesktopPane();
        desktopPane.setBackground(Color.WHITE);
        add(desktopPane, BorderLayout.CENTER);

        // The frame is not packed yet, so topPanel has width 0. Each relayout therefore sees 0
        // available pixels and puts every entry into the overflow popup until the deferred
        // relayout below runs.
        addTopItem("Venta", null, "Crear una nueva venta", this::showNewSale);
        addTopItem("Productos", null, "Abrir productos", this::showProducts);
        addTopItem("Clientes", null, "Abrir clientes", this::showClients);
        addTopItem("Compras", null, "Abrir compras", this::showPurchases);
        addTopItem("Inventario", null, "Abrir inventario", this::showInventory);
        addTopItem("Pagos", null, "Abrir pagos", this::showPayments);
        addTopItem("Facturas", null, "Abrir facturas", this::showInvoices);
        addTopItem("Reportes", null, "Abrir reportes", this::showReports);
        addTopItem("Usuarios", null, "Abrir usuarios", this::showUsers);
        addTopItem("Configuración", null, "Abrir configuración", this::showSettings);

        // These labels are single letters or a symbol, but the sidebar popup shows the tooltip
        // text instead, so "V" appears there as "Ventas". The side panel height is still 0 at this
        // point, so each relayoutSideBar returns early and leaves the column empty.
        addSideItem("V", null, "Ventas", this::showNewSale);
        addSideItem("P", null, "Productos", this::showProducts);
        addSideItem("C", null, "Clientes", this::showClients);
        addSideItem("C", null, "Compras", this::showPurchases);
        addSideItem("I", null, "Inventario", this::showInventory);
        addSideItem("P", null, "Pagos", this::showPayments);
        addSideItem("F", null, "Facturas", this::showInvoices);
        addSideItem("R", null, "Reportes", this::showReports);
        addSideItem("U", null, "Usuarios", this::showUsers);
        addSideItem("⚙", null, "Configuración", this::showSettings);

        homeButton.addActionListener(e -> showHomeMessage());

        // The bar, its title panel and the title label all get drag and double-click-to-maximize
        // handlers.
        makeDraggable(topPanel);
        makeDraggable(titleLabel);
        makeDraggable(titlePanel);
        installResizeHandling();

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Deferred to a later event so the relayout reads the panel sizes after the layout
                // for the new frame size.
                SwingUtilities.invokeLater(() -> {
                    relayoutTopBar();
                    relayoutSideBar();
                });
            }
        });

        // pack sizes the frame from its 1400x900 preferred size, and setLocationRelativeTo(null)
        // centers it on screen.
        pack();
        setLocationRelativeTo(null);

        // First relayout with real panel sizes, filling the bar and sidebar that were overflowed
        // or left empty during construction.
        SwingUtilities.invokeLater(() -> {
            relayoutTopBar();
            relayoutSideBar();
        });
    }

    /**
     * Three regions. WEST holds the 60-pixel home button and the 55-pixel menu bar, 115 pixels in
     * all, which is the value hard-coded as leftWidth in availableTopWidth. CENTER holds the
     * stretchable title. EAST holds the shortcut area followed by the window controls.
     */
    private JPanel createTopBar() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(TOP_BAR_COLOR);
        panel.setPreferredSize(new Dimension(0, TOP_BUTTON_HEIGHT));

        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        leftPanel.setOpaque(false);
        homeButton = createTopButton("BS", 60);
        homeButton.setToolTipText("Inicio");
        homeButton.setFont(new Font("SansSerif", Font.BOLD, 15));
        JMenuBar bar = createMenuBar();
        mainMenu = createMainMenu();
        bar.add(mainMenu);
        leftPanel.add(homeButton);
        leftPanel.add(bar);
        panel.add(leftPanel, BorderLayout.WEST);

        titlePanel = new JPanel(new BorderLayout());
        titlePanel.setOpaque(false);
        titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 10));
        titlePanel.setMinimumSize(new Dimension(MIN_TITLE_WIDTH, TOP_BUTTON_HEIGHT));

        titleLabel = new JLabel("Menú tipo navegador con estilo");
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
        titlePanel.add(titleLabel, BorderLayout.CENTER);
        panel.add(titlePanel, BorderLayout.CENTER);

        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        rightPanel.setOpaque(false);

        // A GridBagLayout with one default-constrained child centers the 40-pixel shortcut row
        // vertically within the 50-pixel bar.
        overflowWrapper = new JPanel(new GridBagLayout());
        overflowWrapper.setOpaque(false);

        toolbarButtonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, ITEM_GAP, 0));
        toolbarButtonsPanel.setOpaque(false);
        overflowWrapper.add(toolbarButtonsPanel);

        overflowPopup = createPopupMenu();
        overflowButton = createOverflowButton();
        overflowButton.setToolTipText("Más accesos directos");
        overflowButton.addActionListener(e -> toggleTopOverflow());
        // Hidden until relayoutTopBar finds entries that do not fit. It is then appended to
        // toolbarButtonsPanel rather than placed here.
        overflowButton.setVisible(false);

        JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setPreferredSize(new Dimension(1, 30));
        // A vertical gap of 10 above and below the 30-pixel separator fills the 50-pixel bar
        // height.
        JPanel separatorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 10));
        separatorPanel.setOpaque(false);
        separatorPanel.add(separator);

        JButton minimizeButton = createFontButton("—", HOVER_COLOR);
        maximizeButton = createFontButton("□", HOVER_COLOR);
        JButton closeButton = createFontButton("X", CLOSE_COLOR);

        minimizeButton.setToolTipText("Minimizar");
        maximizeButton.setToolTipText("Maximizar");
        closeButton.setToolTipText("Cerrar");

        minimizeButton.addActionListener(e -> setState(Frame.ICONIFIED));
        // Maximize is handled by toggleMaximize through explicit bounds, not through the frame's
        // extended state.
        maximizeButton.addActionListener(e -> toggleMaximize());
        closeButton.addActionListener(e -> exitApp());

        windowControlsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        windowControlsPanel.setOpaque(false);
        windowControlsPanel.add(separatorPanel);
        windowControlsPanel.add(minimizeButton);
        windowControlsPanel.add(maximizeButton);
        windowControlsPanel.add(closeButton);

        rightPanel.add(overflowWrapper);
        rightPanel.add(windowControlsPanel);
        panel.add(rightPanel, BorderLayout.EAST);

        return panel;
    }

    /**
     * The button column sits at NORTH of an inner BorderLayout panel, so buttons stack from the
     * top at their preferred height instead of being stretched. The overflow button is created
     * here but is only inserted by relayoutSideBar.
     */
    private JPanel createSideBar() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(SIDEBAR_COLOR);
        panel.setPreferredSize(new Dimension(SIDEBAR_WIDTH, 0));

        sidebarButtonsPanel = new JPanel();
        sidebarButtonsPanel.setLayout(new BoxLayout(sidebarButtonsPanel, BoxLayout.Y_AXIS));
        sidebarButtonsPanel.setOpaque(false);
        sidebarButtonsPanel.setBorder(BorderFactory.createEmptyBorder(PANEL_GAP, 0, PANEL_GAP, 0));

        sidebarOverflowPopup = createPopupMenu();
        sidebarOverflowButton = createSidebarOverflowButton();
        sidebarOverflowButton.setToolTipText("Más accesos directos");
        sidebarOverflowButton.addActionListener(e -> toggleSideOverflow());
        sidebarOverflowButton.setVisible(false);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setOpaque(false);
        centerPanel.add(sidebarButtonsPanel, BorderLayout.NORTH);
        panel.add(centerPanel, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Fixed at 55x50, matching the main menu, so the menu fills the bar height beside the home
     * button.
     */
    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        bar.setPreferredSize(new Dimension(55, 50));
        bar.setMinimumSize(new Dimension(55, 50));
        bar.setBackground(TOP_BAR_COLOR);
        bar.setOpaque(true);
        bar.setBorder(BorderFactory.createEmptyBorder());
        return bar;
    }

    /**
     * Builds the ☰ menu with inventory and sales submenus, then a separator and Salir, which calls
     * exitApp. Categorías and Historial have no action, so createMenuItem gives them a
     * "Seleccionaste" dialog.
     */
    private JMenu createMainMenu() {
        JMenu menu = new JMenu("☰");
        menu.setPreferredSize(new Dimension(55, 50));
        menu.setMinimumSize(new Dimension(55, 50));
        menu.setHorizontalAlignment(SwingConstants.CENTER);
        menu.setBackground(BUTTON_BACKGROUND);
        menu.setForeground(Color.WHITE);
        menu.setFont(new Font("SansSerif", Font.BOLD, 22));
        menu.setToolTipText("Menú principal");
        menu.setMnemonic(KeyEvent.VK_M);
        // A zero delay makes submenus open as soon as the pointer reaches them.
        menu.setDelay(0);
        menu.setOpaque(true);
        menu.setBorderPainted(false);
        menu.setFocusPainted(false);
        menu.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMenuHoverEffect(menu);

        JMenu inventoryMenu = createMenu("Inventario", KeyEvent.VK_N);
        inventoryMenu.add(createMenuItem("Productos", KeyEvent.VK_P, this::showProducts));
        inventoryMenu.add(createPlainMenuItem("Categorías", KeyEvent.VK_C));
        menu.add(inventoryMenu);

        JMenu salesMenu = createMenu("Ventas", KeyEvent.VK_V);
        salesMenu.add(createMenuItem("Nueva Venta", KeyEvent.VK_N, this::showNewSale));
        salesMenu.add(createPlainMenuItem("Historial", KeyEvent.VK_H));
        menu.add(salesMenu);

        menu.addSeparator();
        menu.add(createMenuItem("Salir", KeyEvent.VK_S, this::exitApp));

        JPopupMenu popupMenu = menu.getPopupMenu();
        popupMenu.setBackground(Color.BLACK);
        popupMenu.setBorder(BorderFactory.createLineBorder(new Color(70, 70, 70)));
        return menu;
    }

    /**
     * Shared styling for both overflow popups; the relayout methods add and remove their items.
     */
    private JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        menu.setBackground(Color.BLACK);
        menu.setBorder(BorderFactory.createLineBorder(new Color(70, 70, 70)));
        return menu;
    }

    private JButton createTopButton(String text, int width) {
        return createStyledButton(text, width, HOVER_COLOR);
    }

    /**
     * The content area is opaque and filled with the border hidden, so the background color is
     * painted, which the hover listener relies on. Focus is disabled so clicks do not pull
     * keyboard focus away.
     */
    private JButton createStyledButton(String text, int width, Color hoverColor) {
        JButton button = new JButton(text);
        button.setPreferredSize(new Dimension(width, TOP_BUTTON_HEIGHT));
        button.setMinimumSize(new Dimension(width, TOP_BUTTON_HEIGHT));
        button.setBackground(BUTTON_BACKGROUND);
        button.setForeground(Color.WHITE);
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(true);
        button.setOpaque(true);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addHoverEffect(button, BUTTON_BACKGROUND, hoverColor);
        return button;
    }

    private JButton createFontButton(String text, Color hoverColor) {
        JButton button = createStyledButton(text, TOP_BUTTON_HEIGHT, hoverColor);
        button.setFont(new Font("SansSerif", Font.BOLD, 14));
        return button;
    }

    /**
     * Preferred, minimum and maximum sizes are all 46x40, matching the width relayoutTopBar
     * reserves for this button (46 + ITEM_GAP = 51).
     */
    private JButton createOverflowButton() {
        JButton button = new JButton("⋮");
        button.setPreferredSize(new Dimension(OVERFLOW_BUTTON_SIZE + 6, OVERFLOW_BUTTON_SIZE));
        button.setMinimumSize(new Dimension(OVERFLOW_BUTTON_SIZE + 6, OVERFLOW_BUTTON_SIZE));
        button.setMaximumSize(new Dimension(OVERFLOW_BUTTON_SIZE + 6, OVERFLOW_BUTTON_SIZE));
        button.setBackground(BUTTON_BACKGROUND);
        button.setForeground(Color.WHITE);
        button.setFont(new Font("SansSerif", Font.BOLD, 22));
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(true);
        button.setOpaque(true);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addHoverEffect(button, BUTTON_BACKGROUND, HOVER_COLOR);
        return button;
    }

    /**
     * Same square size as the side shortcuts, so reserving one 55-pixel slot in relayoutSideBar
     * leaves room for it.
     */
    private JButton createSidebarOverflowButton() {
        JButton button = new JButton("⋮");
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.setPreferredSize(new Dimension(SIDEBAR_BUTTON_SIZE, SIDEBAR_BUTTON_SIZE));
        button.setMinimumSize(new Dimension(SIDEBAR_BUTTON_SIZE, SIDEBAR_BUTTON_SIZE));
        button.setMaximumSize(new Dimension(SIDEBAR_BUTTON_SIZE, SIDEBAR_BUTTON_SIZE));
        button.setBackground(SIDEBAR_COLOR);
        button.setForeground(Color.WHITE);
        button.setFont(new Font("SansSerif", Font.BOLD, 22));
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(true);
        button.setOpaque(true);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addHoverEffect(button, SIDEBAR_COLOR, HOVER_COLOR);
        return button;
    }

    /**
     * Registers a top shortcut as both a bar button and a popup item that share the action and
     * tooltip, appends it after earlier entries and relayouts at once. Returns the bar button so
     * callers can adjust it; the popup item is not exposed. A null action leaves both widgets
     * without a listener.
     */
    public JButton addTopItem(String label, Icon icon, String tooltip, Runnable action) {
        JButton button = createTopItemButton(label, icon, tooltip, action);
        JMenuItem menuItem = createTopMenuItem(label, icon, tooltip, action);
        topEntries.add(new ToolbarEntry(button, menuItem));
        relayoutTopBar();
        return button;
    }

    /**
     * Icon-only variant. The null label gives a 42-pixel button and a popup item labelled with the
     * tooltip.
     */
    public JButton addTopItem(Icon icon, String tooltip, Runnable action) {
        return addTopItem(null, icon, tooltip, action);
    }

    /**
     * Preferred, minimum and maximum sizes all use the measured width, so the row is laid out with
     * exactly the width relayoutTopBar counted. The font must stay the same as the one measured in
     * measureButtonWidth.
     */
    private JButton createTopItemButton(String label, Icon icon, String tooltip, Runnable action) {
        JButton button = new JButton(label, icon);
        int width = measureButtonWidth(label, icon);
        button.setToolTipText(tooltip);
        button.setForeground(Color.WHITE);
        button.setBackground(BUTTON_BACKGROUND);
        button.setFont(new Font("SansSerif", Font.PLAIN, 13));
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(true);
        button.setOpaque(true);
        button.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        button.setPreferredSize(new Dimension(width, 40));
        button.setMinimumSize(new Dimension(width, 40));
        button.setMaximumSize(new Dimension(width, 40));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addHoverEffect(button, BUTTON_BACKGROUND, HOVER_COLOR);
        if (action != null) {
            button.addActionListener(e -> action.run());
        }
        return button;
    }

    private JMenuItem createTopMenuItem(String label, Icon icon, String tooltip, Runnable action) {
        // Popup items need visible text, so a null or blank label falls back to the tooltip.
        String text = label == null || label.isBlank() ? tooltip : label;
        JMenuItem item = new JMenuItem(text, icon);
        styleMenuItem(item, tooltip, action);
        return item;
    }

    /**
     * Width is the text width in the button font, plus the icon width and 6 for the icon-text gap,
     * plus 24 for the 12-pixel left and right empty border, never below 46. For example, a label
     * measuring 50 pixels with no icon gives 74, while one measuring 15 gives 39, raised to 46.
     * Null or blank labels get a fixed 42.
     */
    private int measureButtonWidth(String label, Icon icon) {
        if (label == null || label.isBlank()) {
            return 42;
        }
        int textWidth = getFontMetrics(new Font("SansSerif", Font.PLAIN, 13)).stringWidth(label);
        int iconWidth = icon == null ? 0 : icon.getIconWidth() + 6;
        return Math.max(OVERFLOW_BUTTON_SIZE + 6, textWidth + iconWidth + 24);
    }

    /**
     * Sidebar counterpart of addTopItem: the button and popup item are appended to sidebarEntries,
     * followed by an immediate relayoutSideBar.
     */
    public JButton addSideItem(String label, Icon icon, String tooltip, Runnable action) {
        JButton button = createSideItemButton(label, icon, tooltip, action);
        JMenuItem menuItem = createSideMenuItem(label, icon, tooltip, action);
        sidebarEntries.add(new SidebarEntry(button, menuItem));
        relayoutSideBar();
        return button;
    }

    public JButton addSideItem(Icon icon, String tooltip, Runnable action) {
        return addSideItem(null, icon, tooltip, action);
    }

    private JButton createSideItemButton(String label, Icon icon, String tooltip, Runnable action) {
        JButton button = new JButton(label, icon);
        button.setToolTipText(tooltip);
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.setPreferredSize(new Dimension(SIDEBAR_BUTTON_SIZE, SIDEBAR_BUTTON_SIZE));
        button.setMinimumSize(new Dimension(SIDEBAR_BUTTON_SIZE, SIDEBAR_BUTTON_SIZE));
        button.setMaximumSize(new Dimension(SIDEBAR_BUTTON_SIZE, SIDEBAR_BUTTON_SIZE));
        button.setBackground(SIDEBAR_COLOR);
        button.setForeground(Color.WHITE);
        button.setFont(new Font("SansSerif", Font.BOLD, 13));
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(true);
        button.setOpaque(true);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addHoverEffect(button, SIDEBAR_COLOR, HOVER_COLOR);
        if (action != null) {
            button.addActionListener(e -> action.run());
        }
        return button;
    }

    private JMenuItem createSideMenuItem(String label, Icon icon, String tooltip, Runnable action) {
        // Unlike the top bar, the tooltip is preferred as popup text, and the label is used only
        // when the tooltip is null or blank.
        String text = tooltip == null || tooltip.isBlank() ? label : tooltip;
        JMenuItem item = new JMenuItem(text, icon);
        styleMenuItem(item, tooltip, action);
        return item;
    }

    /**
     * Styles an item for either overflow popup and wires the action, if present, as its action
     * listener.
     */
    private void styleMenuItem(JMenuItem item, String tooltip, Runnable action) {
        item.setToolTipText(tooltip);
        item.setBackground(Color.BLACK);
        item.setForeground(Color.WHITE);
        item.setFont(new Font("SansSerif", Font.PLAIN, 16));
        item.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        item.setPreferredSize(new Dimension(240, 44));
        item.setOpaque(true);
        if (action != null) {
            item.addActionListener(e -> action.run());
        }
    }

    /**
     * Rebuilds the shortcut row from scratch. Each entry in order goes to the bar while its width
     * plus ITEM_GAP fits, and otherwise to the popup. Once one entry overflows, every later one
     * does too, so the popup keeps registration order. Example: with 290 available, a 51 reserve
     * and three entries of 100 each, the first needs 151 and the second 251. The third is last and
     * needs no reserve, but 300 exceeds 290, so it goes to the popup and the button is appended,
     * using 251 in total. With 300 available all three fit and no button shows.
     */
    private void relayoutTopBar() {
        // Guard for calls made before createTopBar has assigned these components.
        if (toolbarButtonsPanel == null || overflowPopup == null || overflowButton == null) { return; }
        // Both containers are cleared so every entry is placed afresh in whichever one fits now.
        toolbarButtonsPanel.removeAll();
        overflowPopup.removeAll();

        int available = availableTopWidth();
        int used = 0;
        boolean useOverflow = false;
        int overflowWidth = overflowButton.getPreferredSize().width + ITEM_GAP;

        for (int i = 0; i < topEntries.size(); i++) {
            ToolbarEntry entry = topEntries.get(i);
            int width = entry.topButton.getPreferredSize().width + ITEM_GAP;
            // Unless this is the last entry, keep room for the overflow button
            int projected = used + width + (i < topEntries.size() - 1 ? overflowWidth : 0);
            boolean canUseDirect = !useOverflow && projected <= available;
            if (canUseDirect) {
                toolbarButtonsPanel.add(entry.topButton);
                used += width;
            } else {
                useOverflow = true;
                overflowPopup.add(entry.topMenuItem);
            }
        }

        // The overflow button is appended last; its space was already reserved while the non-last
        // entries were placed.
        overflowButton.setVisible(useOverflow);
        if (useOverflow) {
            toolbarButtonsPanel.add(overflowButton);
        }

        toolbarButtonsPanel.revalidate();
        toolbarButtonsPanel.repaint();
        overflowWrapper.revalidate();
        overflowWrapper.repaint();
    }

    /**
     * Subtracts from the bar width the fixed 115-pixel left group, the reserved title width, the
     * controls' preferred width and a 30-pixel margin, clamped at 0. For example, a 1400-pixel bar
     * with 167-pixel controls gives 1400-115-180-167-30 = 908. Returns 0 before the panels exist
     * or before the bar has been laid out.
     */
    private int availableTopWidth() {
        if (topPanel == null || windowControlsPanel == null) { return 0; }

        int leftWidth = 115;
        int gaps = 30;
        int controlsWidth = windowControlsPanel.getPreferredSize().width;
        return Math.max(0, topPanel.getWidth() - leftWidth - MIN_TITLE_WIDTH - controlsWidth - gaps);
    }

    /**
     * Vertical counterpart of relayoutTopBar. Each entry costs 55 pixels (button plus gap) and,
     * unless it is the last, must leave another 55 for the overflow button. With the ten default
     * entries and 540 pixels available, the eighth needs 7*55+110 = 495 and fits, but the ninth
     * needs 550. The ninth and tenth therefore go to the popup, and the column with the overflow
     * button is 495 pixels high. At 840 available, all ten fit.
     */
    private void relayoutSideBar() {
        if (sidePanel == null || sidebarButtonsPanel == null || sidebarOverflowPopup == null || sidebarOverflowButton == null) { return; }
        sidebarButtonsPanel.removeAll();
        sidebarOverflowPopup.removeAll();

        // Before the frame is laid out the side panel height is 0, so this value is negative. The
        // column and popup are then left empty until a later relayout.
        int availableHeight = sidePanel.getHeight() - PANEL_GAP * 2;
        if (availableHeight <= 0) {
            sidebarButtonsPanel.revalidate();
            sidebarButtonsPanel.repaint();
            return;
        }

        int height = 0;
        int buttonHeight = SIDEBAR_BUTTON_SIZE + SEPARATOR_GAP;
        int separatorHeight = SIDEBAR_BUTTON_SIZE + SEPARATOR_GAP;
        boolean useOverflow = false;

        for (int i = 0; i < sidebarEntries.size(); i++) {
            SidebarEntry entry = sidebarEntries.get(i);
            // Unless this is the last entry, keep room for the overflow button
            int projected = height + buttonHeight + (i < sidebarEntries.size() - 1 ? separatorHeight : 0);
            boolean canUseDirect = !useOverflow && projected <= availableHeight;
            if (canUseDirect) {
                addSideButton(entry.sideButton);
                height += buttonHeight;
            } else {
                useOverflow = true;
                sidebarOverflowPopup.add(entry.sideMenuItem);
            }
        }

        sidebarOverflowButton.setVisible(useOverflow);
        if (useOverflow) {
            addSideButton(sidebarOverflowButton);
        }

        sidebarButtonsPanel.revalidate();
        sidebarButtonsPanel.repaint();
        sidePanel.revalidate();
        sidePanel.repaint();
    }

    /**
     * Each added button is followed by a SEPARATOR_GAP-high rigid area, which is why buttonHeight
     * includes the gap.
     */
    private void addSideButton(JButton button) {
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        sidebarButtonsPanel.add(button);
        sidebarButtonsPanel.add(Box.createRigidArea(new Dimension(0, SEPARATOR_GAP)));
    }

    /**
     * Does nothing when no entry has overflowed. Otherwise it closes an open popup, or opens it
     * just below the button (y = button height).
     */
    private void toggleTopOverflow() {
        if (overflowPopup.getComponentCount() == 0) { return; }
        if (overflowPopup.isVisible()) {
            overflowPopup.setVisible(false);
            return;
        }
        overflowPopup.show(overflowButton, 0, overflowButton.getHeight());
    }

    /**
     * Opens the sidebar popup to the right of the button (x = button width), aligned with its top
     * edge.
     */
    private void toggleSideOverflow() {
        if (sidebarOverflowPopup.getComponentCount() == 0) { return; }
        if (sidebarOverflowPopup.isVisible()) {
            sidebarOverflowPopup.setVisible(false);
            return;
        }
        sidebarOverflowPopup.show(sidebarOverflowButton, sidebarOverflowButton.getWidth(), 0);
    }

    /**
     * Swaps the background between two colors on enter and exit; this shows only because the
     * buttons paint an opaque, filled background.
     */
    private void addHoverEffect(AbstractButton button, Color normalColor, Color hoverColor) {
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.setBackground(hoverColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.setBackground(normalColor);
            }
        });
    }

    /**
     * The mouse listener keeps the hover color on exit while the menu is selected, meaning its
     * popup is open. The model listener reapplies a color on every selection or rollover change,
     * so closing the popup restores the normal background even after the pointer has left.
     */
    private void addMenuHoverEffect(JMenu menu) {
        menu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                menu.setBackground(HOVER_COLOR);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!menu.isSelected()) {
                    menu.setBackground(BUTTON_BACKGROUND);
                }
            }
        });
        menu.getModel().addChangeListener(e -> {
            if (menu.isSelected() || menu.getModel().isRollover()) {
                menu.setBackground(HOVER_COLOR);
            } else {
                menu.setBackground(BUTTON_BACKGROUND);
            }
        });
    }

    /**
     * On a left press, records the pointer's offset from the window's top-left corner; dragging
     * then places the window so that offset is kept. For example, pressing 200 pixels right of the
     * window edge and dragging to screen x 800 puts the window at x 600. Drags are ignored while
     * maximized, and a left double-click toggles maximize.
     */
    private void makeDraggable(Component component) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) { return; }
                Point pointerOnScreen = e.getLocationOnScreen();
                Point windowOnScreen = getLocationOnScreen();
                dragOffset = new Point(pointerOnScreen.x - windowOnScreen.x, pointerOnScreen.y - windowOnScreen.y);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    toggleMaximize();
                }
            }
        });

        component.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (maximized || dragOffset == null) { return; }
                Point pointerOnScreen = e.getLocationOnScreen();
                setLocation(pointerOnScreen.x - dragOffset.x, pointerOnScreen.y - dragOffset.y);
            }
        });
    }

    /**
     * These listeners are attached to the frame itself, so event coordinates are relative to the
     * frame's top-left corner. Mouse moves choose the cursor, and drags resize according to that
     * cursor.
     */
    private void installResizeHandling() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The raw press point goes into the same dragOffset field that makeDraggable uses.
                dragOffset = e.getPoint();
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                updateResizeCursor(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                resizeWindow(e);
            }
        });
    }

    /**
     * Chooses the cursor from the pointer's distance to the right and bottom edges. The corner is
     * checked first, so the diagonal cursor wins when both apply. In a 1400-pixel-wide frame, x
     * from 1390 on counts as near the right edge. Only the right edge, the bottom edge and their
     * corner are handled.
     */
    private void updateResizeCursor(MouseEvent e) {
        boolean nearRight = e.getX() >= getWidth() - RESIZE_MARGIN;
        boolean nearBottom = e.getY() >= getHeight() - RESIZE_MARGIN;
        if (nearRight && nearBottom) {
            setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            return;
        }
        if (nearRight) {
            setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            return;
        }
        if (nearBottom) {
            setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            return;
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * The cursor set on the last move acts as the drag mode: east changes the width, south the
     * height, south-east both. The left and top edges stay put, so the pointer's frame-relative
     * coordinate becomes the new size, clamped to the 900x600 minimum; dragging to x = 700 keeps
     * the width at 900.
     */
    private void resizeWindow(MouseEvent e) {
        if (maximized) { return; }
        Cursor cursor = getCursor();
        boolean horizontal = cursor.getType() == Cursor.E_RESIZE_CURSOR || cursor.getType() == Cursor.SE_RESIZE_CURSOR;
        boolean vertical = cursor.getType() == Cursor.S_RESIZE_CURSOR || cursor.getType() == Cursor.SE_RESIZE_CURSOR;
        if (!horizontal && !vertical) { return; }
        int width = horizontal ? e.getX() : getWidth();
        int height = vertical ? e.getY() : getHeight();
        setSize(Math.max(width, getMinimumSize().width), Math.max(height, getMinimumSize().height));
    }

    /**
     * Maximizing saves the current bounds and fills the area given by getMaximumWindowBounds.
     * Restoring reapplies the saved bounds when present. Either way the button glyph and tooltip
     * switch, and both bars are relaid out afterwards for the new size.
     */
    private void toggleMaximize() {
        if (!maximized) {
            restoreBounds = getBounds();
            setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
            maximized = true;
            maximizeButton.setText("❐");
            maximizeButton.setToolTipText("Restaurar");
        } else {
            if (restoreBounds != null) {
                setBounds(restoreBounds);
            }
            maximized = false;
            maximizeButton.setText("□");
            maximizeButton.setToolTipText("Maximizar");
        }
        SwingUtilities.invokeLater(() -> {
            relayoutTopBar();
            relayoutSideBar();
        });
    }

    /**
     * Clears the "BS" text so only the icon shows on the home button. Usable only after
     * construction, because homeButton is created by createTopBar.
     */
    public void setLogo(Icon icon) {
        homeButton.setText(null);
        homeButton.setIcon(icon);
    }

    /**
     * Resolves the path with Class.getResource, relative to this class's package unless it starts
     * with "/". Throws IllegalArgumentException when the resource is missing, and scales the image
     * to 30x30 for the 50-pixel button.
     */
    public void setLogoFromResource(String path) {
        URL url = getClass().getResource(path);
        if (url == null) {
            throw new IllegalArgumentException("Logo resource not found: " + path);
        }
        Image image = new ImageIcon(url).getImage().getScaledInstance(30, 30, Image.SCALE_SMOOTH);
        setLogo(new ImageIcon(image));
    }

    /**
     * Updates both the label shown in the custom bar and the frame's own title.
     */
    public void setTitleText(String text) {
        titleLabel.setText(text);
        setTitle(text);
    }

    /**
     * Center area of the window, exposed so callers can add internal frames or other content.
     */
    public JDesktopPane getDesktopPane() {
        return desktopPane;
    }

    /**
     * Styles a main-menu item. With a null action, the item shows a dialog naming its text
     * instead, which is what createPlainMenuItem relies on.
     */
    private JMenuItem createMenuItem(String text, int mnemonic, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.setMnemonic(mnemonic);
        item.setBackground(Color.BLACK);
        item.setForeground(Color.WHITE);
        item.setFont(new Font("SansSerif", Font.PLAIN, 18));
        item.setBorder(BorderFactory.createEmptyBorder(12, 30, 12, 30));
        item.setPreferredSize(new Dimension(300, 48));
        item.setOpaque(true);
        if (action != null) {
            item.addActionListener(e -> action.run());
        } else {
            item.addActionListener(e -> JOptionPane.showMessageDialog(this, "Seleccionaste: " + text));
        }
        return item;
    }

    private JMenuItem createPlainMenuItem(String text, int mnemonic) {
        return createMenuItem(text, mnemonic, null);
    }

    /**
     * Styles a submenu and its popup to match the dark main menu.
     */
    private JMenu createMenu(String text, int mnemonic) {
        JMenu menu = new JMenu(text);
        menu.setMnemonic(mnemonic);
        menu.setBackground(Color.BLACK);
        menu.setForeground(Color.WHITE);
        menu.setFont(new Font("SansSerif", Font.BOLD, 18));
        menu.getPopupMenu().setBackground(Color.BLACK);
        menu.getPopupMenu().setForeground(Color.WHITE);
        menu.setBorder(BorderFactory.createEmptyBorder(12, 30, 12, 30));
        menu.setPreferredSize(new Dimension(300, 48));
        menu.setOpaque(true);
        return menu;
    }

    private void showHomeMessage() {
        JOptionPane.showMessageDialog(this, "Abrir pantalla principal");
    }

    /**
     * Like showHomeMessage, each show method here only opens a message dialog over this frame.
     */
    private void showNewSale() {
        JOptionPane.showMessageDialog(this, "Abrir nueva venta");
    }

    private void showProducts() {
        JOptionPane.showMessageDialog(this, "Abrir productos");
    }

    private void showClients() {
        JOptionPane.showMessageDialog(this, "Abrir clientes");
    }

    private void showPurchases() {
        JOptionPane.showMessageDialog(this, "Abrir compras");
    }

    private void showInventory() {
        JOptionPane.showMessageDialog(this, "Abrir inventario");
    }

    private void showPayments() {
        JOptionPane.showMessageDialog(this, "Abrir pagos");
    }

    private void showInvoices() {
        JOptionPane.showMessageDialog(this, "Abrir facturas");
    }

    private void showReports() {
        JOptionPane.showMessageDialog(this, "Abrir reportes");
    }

    private void showUsers() {
        JOptionPane.showMessageDialog(this, "Abrir usuarios");
    }

    private void showSettings() {
        JOptionPane.showMessageDialog(this, "Abrir configuración");
    }

    /**
     * Disposes the frame, then calls System.exit(0), which ends the process regardless of any
     * other open windows.
     */
    private void exitApp() {
        dispose();
        System.exit(0);
    }

    /**
     * Builds and shows the window on the event dispatch thread.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new PrincipalA().setVisible(true));
    }

    /**
     * Pairs the bar button and popup item of one top shortcut; on each pass relayoutTopBar places
     * exactly one of the two.
     */
    private static class ToolbarEntry {
        private final JButton topButton;
        private final JMenuItem topMenuItem;

        private ToolbarEntry(JButton topButton, JMenuItem topMenuItem) {
            this.topButton = topButton;
            this.topMenuItem = topMenuItem;
        }
    }

    /**
     * Sidebar counterpart of ToolbarEntry, used the same way by relayoutSideBar.
     */
    private static class SidebarEntry {
        private final JButton sideButton;
        private final JMenuItem sideMenuItem;

        private SidebarEntry(JButton sideButton, JMenuItem sideMenuItem) {
            this.sideButton = sideButton;
            this.sideMenuItem = sideMenuItem;
        }
    }
}
