/*
 * Drives a restaurant checkout screen. One of two load methods fixes where accounts come from,
 * populateAccounts fetches them from RestaurantService into the left list, and each settled
 * selection runs refreshDetail, which fills the lines, the total and the payment panel and then
 * updates the buttons. Print and cancel go through the service, pay goes through the host
 * listener, and each success reloads the list with refreshSelection so the same account stays
 * selected before onBillChanged tells the host. The ownerId, filterId and ownerName fields hold
 * the current source between reloads; reset clears them with every view, at construction and on
 * back.
 */
package com.fenvolio.bspos.billing;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.text.I18n;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.fenvolio.common.error.AppException;

/**
 * Restaurant checkout panel.
 *
 * <p>Lists the accounts of a table (or the accounts loaded by a given id),
 * shows the selected account's lines and total, and lets the user print,
 * cancel or pay the selected account.
 */
public class BillPanel extends JPanel {

  /**
   * Host callbacks for print permission, payment registration, change notice and closing; every
   * call site checks for a null listener first, so the panel also runs without one.
   */
  public interface BillPanelListener {
    /** Asks the host whether the account may be printed. */
    boolean canPrint(com.fenvolio.propsbs.restaurant.service.model.Bill bill);
    /** Registers the selected account payments. */
    boolean acceptPayment(com.fenvolio.propsbs.restaurant.service.model.Bill bill, PaymentPanel.Payment payment);
    /** Called after the account status changes, so list/table views refresh. */
    void onBillChanged();
    /**
     * Called by the back action after the panel has reset itself, which also happens after an
     * accepted payment.
     */
    void onClose();
  }

  /**
   * Dollar sign, thousands grouping and two decimals, so 1234.5 becomes $1,234.50; shared by both
   * cell renderers and the total label.
   */
  private static final DecimalFormat moneyFormat = new DecimalFormat("$#,##0.00");
  private static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

  /**
   * Panel texts come from this bundle, while back, print, reprint and cancel come from the common
   * bundle.
   */
  private final ResourceBundle labels = I18n.bundle("RestaurantBillPanel");
  private final ResourceBundle commonLabels = I18n.commonBundle();

  private final com.fenvolio.propsbs.restaurant.service.RestaurantService restaurantService;
  private final BillPanelListener listener;

  /**
   * Reads accountsFor with the table or context name while loaded, and goes back to the plain
   * accounts text on reset.
   */
  private TextLabel accountsLabel;

  private DefaultListModel<com.fenvolio.propsbs.restaurant.service.model.Bill> accountsModel;
  private JList<com.fenvolio.propsbs.restaurant.service.model.Bill> accountsList;
  private DefaultListModel<com.fenvolio.propsbs.restaurant.service.model.BillLine> itemsModel;
  private JList<com.fenvolio.propsbs.restaurant.service.model.BillLine> itemsList;
  private TextLabel detailHeader;
  private TextLabel totalLabel;

  private ActionButton2 backButton;
  private ActionButton2 printButton;
  private ActionButton2 cancelButton;
  private ActionButton2 payButton;
  private PaymentPanel paymentPanel;

  /** Table whose accounts are listed (0 when filterId is set). */
  private long ownerId;
  /** When set, the accounts are loaded by this id instead of by the table. */
  private Long filterId;
  /** Name shown in the header for the account being checked out. */
  private String ownerName;

  /**
   * With a null listener, printing, paying and the change and close notifications are skipped, but
   * cancel still works.
   */
  public BillPanel(com.fenvolio.propsbs.restaurant.service.RestaurantService restaurantService, BillPanelListener listener) {
    this.restaurantService = restaurantService;
    this.listener = listener;
    buildComponents();
  }

  /**
   * Every component is created before the build helpers run because they and reset touch all
   * fields; reset runs last so the panel starts with empty lists and disabled actions.
   */
  private void buildComponents() {
    accountsLabel = new TextLabel(labels.getString("accounts"));

    accountsModel = new DefaultListModel<>();
    accountsList = new JList<>(accountsModel);
    itemsModel = new DefaultListModel<>();
    itemsList = new JList<>(itemsModel);
    detailHeader = new TextLabel(" ");
    totalLabel = new TextLabel(formatMoney(BigDecimal.ZERO));

    backButton = new ActionButton2();
    printButton = new ActionButton2();
    cancelButton = new ActionButton2();
    payButton = new ActionButton2();
    // PaymentPanel gets updatePayEnabled as its callback; if that fires during construction,
    // paymentPanel is still null, which updatePayEnabled tolerates.
    paymentPanel = new PaymentPanel(this::updatePayEnabled);
    paymentPanel.setBorder(BorderFactory.createTitledBorder(labels.getString("pay")));

    setLayout(new GridBagLayout());
    buildAccountsList();
    buildButtons();
    buildLayout();
    reset();
    setMinimumSize(new Dimension(1024, 600));
  }

  /**
   * Two lists: the accounts on the left, the selected account's lines on the right.
   * Selecting an account refreshes its detail.
   */
  private void buildAccountsList() {
    accountsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    accountsList.setFixedCellHeight(76);
    accountsList.setBackground(Color.WHITE);
    accountsList.setForeground(Color.BLACK);
    accountsList.setSelectionBackground(new Color(220, 235, 250));
    accountsList.setSelectionForeground(Color.BLACK);
    // Each account becomes a three-line HTML label: id and status, creation time and total, then
    // the waiter. A missing creation time leaves that part blank, and the waiter name is escaped
    // so markup characters show literally. A new label is built per call and colored by hand from
    // the selected flag.
    accountsList.setCellRenderer((list, value, index, selected, hasFocus) -> {
      TextLabel label = new TextLabel();
      String when = value.getCreatedAt() != null ? value.getCreatedAt().format(timeFormat) : "";
      label.setText("<html><b>" + labels.getString("account") + " #" + value.getId() + "</b>"
          + "  " + statusText(value.getStatus()) + "<br>"
          + when + "  —  " + formatMoney(value.getTotal()) + "<br>"
          + labels.getString("waiter") + ": " + escapeHtml(value.getWaiterName()) + "</html>");
      label.setOpaque(true);
      label.setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
      label.setBackground(selected ? list.getSelectionBackground() : Color.WHITE);
      label.setForeground(selected ? list.getSelectionForeground() : Color.BLACK);
      return label;
    });
    // Only settled changes reload the detail, so intermediate rows while dragging don't rebuild
    // the lines; populateAccounts relies on this listener to fill the detail after selecting an
    // index.
    accountsList.addListSelectionListener(event -> {
      if (!event.getValueIsAdjusting()) {
        refreshDetail();
      }
    });

    itemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    itemsList.setFixedCellHeight(54);
    itemsList.setBackground(Color.WHITE);
    itemsList.setForeground(Color.BLACK);
    itemsList.setSelectionBackground(new Color(220, 235, 250));
    itemsList.setSelectionForeground(Color.BLACK);
    // Quantity and escaped description in bold, then unit price and line total; a quantity of
    // 2.500 at 12 shows 2.5 and $12.00.
    itemsList.setCellRenderer((list, value, index, selected, hasFocus) -> {
      TextLabel label = new TextLabel("<html><b>" + formatQuantity(value.getQuantity()) + "  " + escapeHtml(value.getDescription()) + "</b><br>"
          + formatMoney(value.getUnitPrice()) + "  ·  " + labels.getString("lineTotal") + " " + formatMoney(value.getTotal()) + "</html>");
      label.setOpaque(true);
      label.setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
      label.setBackground(selected ? list.getSelectionBackground() : Color.WHITE);
      label.setForeground(selected ? list.getSelectionForeground() : Color.BLACK);
      return label;
    });
  }

  /**
   * Pay is the only button labelled from this panel's bundle and drawn bold.
   */
  private void buildButtons() {
    backButton.setText(commonLabels.getString("back"));
    backButton.addActionListener(event -> onBack());
    printButton.setText(commonLabels.getString("print"));
    printButton.addActionListener(event -> onPrint());
    cancelButton.setText(commonLabels.getString("cancel"));
    cancelButton.addActionListener(event -> onCancel());
    payButton.setText(labels.getString("payAction"));
    payButton.setFont(payButton.getFont().deriveFont(Font.BOLD));
    payButton.addActionListener(event -> onPay());
  }

  /**
   * Outer grid: title across row 0, accounts, detail and payment in row 1, buttons across row 2.
   * One constraints object is reused, so each add resets the fields whose earlier values would
   * carry over, such as gridwidth returning to 1 after the three-wide title.
   */
  private void buildLayout() {
    accountsLabel.setFont(accountsLabel.getFont().deriveFont(Font.BOLD, 20f));
    detailHeader.setFont(detailHeader.getFont().deriveFont(Font.BOLD));
    totalLabel.setFont(totalLabel.getFont().deriveFont(Font.BOLD, 18f));
    totalLabel.setHorizontalAlignment(TextLabel.RIGHT);

    // Row 0: title spanning the top
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 3;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(8, 8, 6, 8);
    add(accountsLabel, constraints);

    // Left: the accounts
    JPanel accountsPanel = new JPanel(new GridBagLayout());
    accountsPanel.setBorder(BorderFactory.createTitledBorder(labels.getString("accounts")));
    accountsPanel.setMinimumSize(new Dimension(210, 200));
    accountsPanel.setPreferredSize(new Dimension(230, 500));
    GridBagConstraints accountsConstraints = new GridBagConstraints();
    accountsConstraints.gridx = 0;
    accountsConstraints.gridy = 0;
    accountsConstraints.weightx = 1;
    accountsConstraints.weighty = 1;
    accountsConstraints.fill = GridBagConstraints.BOTH;
    JScrollPane accountsScroll = new JScrollPane(accountsList);
    accountsScroll.getViewport().setBackground(Color.WHITE);
    accountsPanel.add(accountsScroll, accountsConstraints);
    constraints.gridy = 1;
    constraints.gridwidth = 1;
    constraints.gridx = 0;
    constraints.weightx = 0.28;
    // Row 1 holds the only vertical weight, so the lists take all extra height while the title and
    // button rows keep their preferred height.
    constraints.weighty = 1;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = new Insets(0, 8, 6, 4);
    add(accountsPanel, constraints);

    // Middle: header, lines and total of the selected account
    JPanel detailPanel = new JPanel(new GridBagLayout());
    detailPanel.setBorder(BorderFactory.createTitledBorder(labels.getString("detail")));
    detailPanel.setMinimumSize(new Dimension(300, 200));
    detailPanel.setPreferredSize(new Dimension(330, 500));
    GridBagConstraints detailConstraints = new GridBagConstraints();
    detailConstraints.gridx = 0;
    detailConstraints.gridy = 0;
    detailConstraints.weightx = 1;
    detailConstraints.fill = GridBagConstraints.HORIZONTAL;
    detailConstraints.insets = new Insets(6, 6, 4, 6);
    detailPanel.add(detailHeader, detailConstraints);
    // Only the lines scroll pane in the middle row gets vertical weight, so the header stays at
    // the top of the detail box and the total at its bottom.
    detailConstraints.gridy = 1;
    detailConstraints.weighty = 1;
    detailConstraints.fill = GridBagConstraints.BOTH;
    JScrollPane itemsScroll = new JScrollPane(itemsList);
    itemsScroll.getViewport().setBackground(Color.WHITE);
    detailPanel.add(itemsScroll, detailConstraints);
    detailConstraints.gridy = 2;
    detailConstraints.weighty = 0;
    detailConstraints.fill = GridBagConstraints.HORIZONTAL;
    detailPanel.add(totalLabel, detailConstraints);
    constraints.gridx = 1;
    constraints.weightx = 0.40;
    constraints.insets = new Insets(0, 4, 6, 4);
    add(detailPanel, constraints);

    // Right: the payment panel
    paymentPanel.setMinimumSize(new Dimension(280, 200));
    paymentPanel.setPreferredSize(new Dimension(300, 500));
    constraints.gridx = 2;
    constraints.gridy = 1;
    constraints.gridheight = 1;
    constraints.weightx = 0.32;
    constraints.weighty = 1;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = new Insets(0, 4, 8, 8);
    add(paymentPanel, constraints);

    // Row 2: action buttons
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints buttonConstraints = new GridBagConstraints();
    buttonConstraints.gridx = 0;
    buttonConstraints.gridy = 0;
    buttonConstraints.weightx = 0;
    buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
    buttonConstraints.insets = new Insets(0, 0, 0, 4);
    buttonPanel.add(backButton, buttonConstraints);
    buttonConstraints.gridx = 1;
    buttonConstraints.insets = new Insets(0, 4, 0, 4);
    buttonPanel.add(printButton, buttonConstraints);
    buttonConstraints.gridx = 2;
    buttonPanel.add(cancelButton, buttonConstraints);
    buttonConstraints.gridx = 3;
    buttonConstraints.weightx = 1;
    buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
    // The glue is the only weighted cell, so it takes all spare width and pushes pay to the right
    // edge while back, print and cancel stay left.
    buttonPanel.add(Box.createHorizontalGlue(), buttonConstraints);
    buttonConstraints.gridx = 4;
    buttonConstraints.weightx = 0;
    buttonConstraints.insets = new Insets(0, 12, 0, 0);
    buttonPanel.add(payButton, buttonConstraints);

    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.gridwidth = 3;
    constraints.gridheight = 1;
    constraints.weightx = 1;
    constraints.weighty = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 8, 8, 8);
    add(buttonPanel, constraints);
  }

  /**
   * Opens the checkout for all accounts of one table.
   */
  public void loadAccounts(long tableId, String tableName) {
    // Clearing filterId is what makes populateAccounts query by table.
    ownerId = tableId;
    filterId = null;
    ownerName = tableName;
    accountsLabel.setText(I18n.format(labels, "accountsFor", new Object[]{tableName}));
    populateAccounts(null);
  }

  /**
   * Opens the checkout for the accounts loaded by the given id, selecting
   * {@code selectedId} when it is listed.
   */
  public void loadAccountsSelecting(long focusId, String context, Long selectedId) {
    // Zeroing ownerId and setting filterId sends populateAccounts down the listFilteredBills path;
    // context serves both as the title argument and as the name in the empty-detail message.
    ownerId = 0L;
    filterId = focusId;
    ownerName = context;
    accountsLabel.setText(I18n.format(labels, "accountsFor", new Object[]{context}));
    populateAccounts(selectedId);
  }

  /**
   * Reloads the list, keeping the current selection.
   */
  public void refreshSelection() {
    // The id is kept rather than the Bill because populateAccounts replaces every element with
    // freshly loaded accounts; if that id is no longer listed, the first account gets selected.
    Long current = null;
    com.fenvolio.propsbs.restaurant.service.model.Bill selected = accountsList.getSelectedValue();
    if (selected != null) {
      current = selected.getId();
    }
    populateAccounts(current);
  }

  private void populateAccounts(Long selectedId) {
    // Clearing up front means a failing service call leaves an empty list rather than stale
    // accounts.
    accountsModel.clear();
    itemsModel.clear();
    paymentPanel.reset();
    try {
      List<com.fenvolio.propsbs.restaurant.service.model.Bill> list = filterId != null
          ? restaurantService.listFilteredBills(filterId)
          : restaurantService.listTableBills(ownerId);
      // selectedIndex stays -1 when selectedId is null or not found, which falls back to the first
      // account below.
      int index = 0;
      int selectedIndex = -1;
      for (com.fenvolio.propsbs.restaurant.service.model.Bill account : list) {
        accountsModel.addElement(account);
        if (selectedId != null && account.getId() == selectedId) {
          selectedIndex = index;
        }
        index++;
      }
      // Setting the index fires the selection listener, which fills the detail; an empty model
      // fires no selection event, so refreshDetail is called directly to show the no-accounts
      // header and disable the actions.
      if (!accountsModel.isEmpty()) {
        accountsList.setSelectedIndex(selectedIndex >= 0 ? selectedIndex : 0);
      } else {
        refreshDetail();
      }
    } catch (AppException | RuntimeException e) {
      // After the error dialog, the detail is refreshed so the header and buttons match whatever
      // the list holds.
      JOptionPane.showMessageDialog(this, ErrorMessages.messageOf(e), labels.getString("title"), JOptionPane.ERROR_MESSAGE);
      refreshDetail();
    }
  }

  /**
   * Rebuilds the middle column and payment panel from the selected account alone. With no
   * selection it names ownerName in the no-accounts message, or the tableFallback text when that
   * is null, zeros the total and disables every action.
   */
  private void refreshDetail() {
    itemsModel.clear();
    com.fenvolio.propsbs.restaurant.service.model.Bill account = accountsList.getSelectedValue();
    if (account == null) {
      detailHeader.setText(I18n.format(labels, "noAccountsFor", new Object[]{ownerName != null ? ownerName : labels.getString("tableFallback")}));
      totalLabel.setText(labels.getString("total") + "   " + formatMoney(BigDecimal.ZERO));
      paymentPanel.reset();
      updateActions(null);
      return;
    }
    detailHeader.setText(labels.getString("account") + " #" + account.getId() + "  ·  " + statusText(account.getStatus()));
    for (com.fenvolio.propsbs.restaurant.service.model.BillLine line
        : (List<com.fenvolio.propsbs.restaurant.service.model.BillLine>) (List) account.getLines()) {
      itemsModel.addElement(line);
    }
    totalLabel.setText(labels.getString("total") + "   " + formatMoney(account.getTotal()));
    // The payment panel receives the total together with the isPayable flag.
    paymentPanel.setTotal(account.getTotal(), isPayable(account));
    updateActions(account);
  }

  /** Enables the actions according to the selected account status. */
  private void updateActions(com.fenvolio.propsbs.restaurant.service.model.Bill account) {
    if (account == null) {
      printButton.setText(commonLabels.getString("print"));
      printButton.setEnabled(false);
      cancelButton.setEnabled(false);
      payButton.setEnabled(false);
      return;
    }
    // Print reads print for DRAFT and reprint otherwise, enabled unless CANCELED; cancel only for
    // DRAFT and PRINTED. A PAID account thus gets a live reprint button with cancel and pay
    // disabled.
    com.fenvolio.propsbs.restaurant.domain.BillStatus status = account.getStatus();
    printButton.setText(status == com.fenvolio.propsbs.restaurant.domain.BillStatus.DRAFT
        ? commonLabels.getString("print")
        : commonLabels.getString("reprint"));
    printButton.setEnabled(status != com.fenvolio.propsbs.restaurant.domain.BillStatus.CANCELED);
    cancelButton.setEnabled(status == com.fenvolio.propsbs.restaurant.domain.BillStatus.DRAFT
        || status == com.fenvolio.propsbs.restaurant.domain.BillStatus.PRINTED);
    updatePayEnabled();
  }

  /** Prints the selected account, marking it printed when it was still a draft. */
  private void onPrint() {
    // Stops without a message when nothing is selected, no listener is set or the host refuses
    // printing.
    com.fenvolio.propsbs.restaurant.service.model.Bill selected = accountsList.getSelectedValue();
    if (selected == null || listener == null || !listener.canPrint(selected)) {
      return;
    }
    try {
      MainFrame.cashDrawer.print(selected.getId());
      // This status was loaded before printing; only a DRAFT goes to markPrinted with its id and
      // version, so reprinting a PRINTED or PAID account leaves the status alone.
      if (selected.getStatus() == com.fenvolio.propsbs.restaurant.domain.BillStatus.DRAFT) {
        this.restaurantService.markPrinted(selected.getId(), selected.getVersion());
      }
      // Reloading keeps the same account selected and shows its new status and button label before
      // the host is notified.
      refreshSelection();
      notifyChanged();
    } catch (AppException | RuntimeException e) {
      // A failure while printing or marking skips both the reload and the notification.
      JOptionPane.showMessageDialog(this, ErrorMessages.messageOf(e), labels.getString("title"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /** Cancels the single selected account after confirmation. */
  private void onCancel() {
    com.fenvolio.propsbs.restaurant.service.model.Bill selected = accountsList.getSelectedValue();
    if (selected == null) {
      return;
    }
    // The question names the account id; any answer but Yes, including closing the dialog, leaves
    // the account unchanged.
    int option = JOptionPane.showConfirmDialog(this,
        I18n.format(labels, "cancelBillQuestion", new Object[]{selected.getId()}),
        labels.getString("title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (option != JOptionPane.YES_OPTION) {
      return;
    }
    try {
      this.restaurantService.cancelBill(selected.getId(), selected.getVersion());
      refreshSelection();
      notifyChanged();
    } catch (AppException | RuntimeException e) {
      JOptionPane.showMessageDialog(this, ErrorMessages.messageOf(e), labels.getString("title"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * The payment must exist and cover at least the total, so on a 150.00 account a 100.00 payment
   * gets a warning while 200.00 goes on. The listener registers it; only when that returns true is
   * the list reloaded, the change announced and the panel reset and closed through onBack.
   */
  private void onPay() {
    com.fenvolio.propsbs.restaurant.service.model.Bill account = accountsList.getSelectedValue();
    if (!isPayable(account) || listener == null) {
      return;
    }
    PaymentPanel.Payment payment = paymentPanel.getPayment();
    if (payment == null || payment.getAmount().compareTo(account.getTotal()) < 0) {
      JOptionPane.showMessageDialog(this,
          labels.getString("paymentMustCoverTotal"),
          labels.getString("title"),
          JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (listener.acceptPayment(account, payment)) {
      refreshSelection();
      notifyChanged();
      onBack();
    }
  }

  /** Enables pay when the selected account is payable and the payment panel is ready. */
  private void updatePayEnabled() {
    // The null checks let this run as the PaymentPanel callback even before the fields it reads
    // are assigned.
    com.fenvolio.propsbs.restaurant.service.model.Bill account = accountsList != null ? accountsList.getSelectedValue() : null;
    payButton.setEnabled(isPayable(account)
        && paymentPanel != null
        && paymentPanel.isReady());
  }

  /**
   * Null, PAID and CANCELED accounts are not payable; DRAFT and PRINTED are.
   */
  private boolean isPayable(com.fenvolio.propsbs.restaurant.service.model.Bill account) {
    return account != null
        && (account.getStatus() == com.fenvolio.propsbs.restaurant.domain.BillStatus.DRAFT
        || account.getStatus() == com.fenvolio.propsbs.restaurant.domain.BillStatus.PRINTED);
  }

  private void notifyChanged() {
    if (listener != null) {
      listener.onBillChanged();
    }
  }

  /**
   * Clearing before handing control back means the panel starts empty next time it is loaded.
   */
  private void onBack() {
    reset();
    if (listener != null) {
      listener.onClose();
    }
  }

  /**
   * Forgets the account source and empties every view, then disables print, cancel and pay through
   * updateActions(null).
   */
  private void reset() {
    ownerId = 0;
    filterId = null;
    ownerName = null;
    accountsLabel.setText(labels.getString("accounts"));
    accountsModel.clear();
    itemsModel.clear();
    detailHeader.setText(" ");
    totalLabel.setText(labels.getString("total") + "   " + formatMoney(BigDecimal.ZERO));
    paymentPanel.reset();
    updateActions(null);
  }

  /**
   * A null status yields an empty string so the renderer and header still build.
   */
  private String statusText(com.fenvolio.propsbs.restaurant.domain.BillStatus status) {
    if (status == null) {
      return "";
    }
    return switch (status) {
      case DRAFT -> labels.getString("status.draft");
      case PRINTED -> labels.getString("status.printed");
      case PAID -> labels.getString("status.paid");
      case CANCELED -> labels.getString("status.canceled");
    };
  }

  /**
   * Drops trailing zeros without exponent notation: 2.500 shows as 2.5, 3.00 as 3 and 100 as 100;
   * null shows as 0.
   */
  private static String formatQuantity(java.math.BigDecimal quantity) {
    return quantity != null ? quantity.stripTrailingZeros().toPlainString() : "0";
  }

  /**
   * Null amounts print as $0.00 instead of failing.
   */
  private static String formatMoney(java.math.BigDecimal amount) {
    return moneyFormat.format(amount != null ? amount : java.math.BigDecimal.ZERO);
  }

  /**
   * Ampersands are replaced first so the entities added for < and > are not escaped again; a<b&c
   * becomes a&lt;b&amp;c.
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return "";
    }
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

}
