/*
 * Lets the user review pending transfer requests, grouped by requesting branch in a tree whose
 * request leaves are drawn and edited as check boxes, and either act on one request or pick a set
 * of them. The constructor builds the components, installs the renderer and editor, then fills the
 * tree from TraspasoSolicitud.findPending for the branch in AppContext.current. View, finish and
 * print act on the single selected request leaf. Accept walks every leaf, gathers the checked
 * requests and their common branch into fields, then closes. Callers read getRequests and
 * getBranch once the dialog has closed.
 */
package com.fenvolio.bspos.transfer2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.TraspasoSolicitud;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.service.TransferRequestService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The check state of each request lives in its RequestNode. RequestTreeEditor writes it, and both
 * the renderer and collectRequests read it.
 */
public class TransferDialog extends BaseDialog {

    /**
     * Root of the model installed in initUi; acceptRequests starts its leaf walk below it.
     */
    private DefaultMutableTreeNode rootNode;
    /**
     * Branch shared by the checked requests, filled by collectRequests. It stays null when nothing
     * was checked and is reset to null when checked requests mix branches.
     */
    private Sucursal branch;
    /**
     * Final and returned as is by getRequests, so callers get the same list instance this dialog
     * fills.
     */
    private final List<TraspasoSolicitud> requests;

    public TransferDialog() {

        super();
        requests = new ArrayList<>();
        initUi();

    }

    private void initUi() {

        try {

            // createComponents installs a placeholder "root" model, which is replaced here so
            // rootNode holds the real root before loadRequests adds to it.
            createComponents();
            rootNode = new DefaultMutableTreeNode(Message.bundle.translate("product request"));
            requestTree.setModel(new DefaultTreeModel(rootNode));
            requestTree.setCellRenderer(new RequestTreeRenderer());
            requestTree.setCellEditor(new RequestTreeEditor());
            Basic.localize(getComponents());
            // The dialog is packed and centred before the requests are loaded, so its size comes
            // from the layout's preferred 506 by 298 tree area rather than from the tree's
            // contents.
            pack();
            setLocationRelativeTo(null);
            initDialog();
            // An AppException from loading is shown on the dialog, which then stays open with
            // whatever rows were added before the failure.
            loadRequests();

        } catch(AppException a1) {

            ExMessage.show(rootPane, a1);

        }

    }

    @SuppressWarnings("unchecked")
    private void createComponents() {

        scrollPane = new JScrollPane();
        requestTree = new JTree();
        acceptToolBar = new JToolBar();
        acceptButton = new ActionButton();
        actionToolBar = new JToolBar();
        finishButton = new ActionButton2();
        firstSeparator = new JToolBar.Separator();
        viewButton = new ActionButton2();
        secondSeparator = new JToolBar.Separator();
        printButton = new ActionButton2();
        
        // Closing the window disposes it without collecting anything, so requests stays empty
        // unless accept ran.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("root");
        requestTree.setModel(new DefaultTreeModel(treeNode1));
        // Editable so that clicking a request leaf hands it to RequestTreeEditor and toggles its
        // check box.
        requestTree.setEditable(true);
        scrollPane.setViewportView(requestTree);
        acceptToolBar.setRollover(true);
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                onAcceptClicked(evt);

            }
        });
        acceptToolBar.add(acceptButton);
        actionToolBar.setRollover(true);
        finishButton.setFocusable(false);
        finishButton.setHorizontalTextPosition(SwingConstants.CENTER);
        finishButton.setText("finish");
        finishButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        finishButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                onFinishClicked(evt);

            }
        });
        actionToolBar.add(finishButton);
        actionToolBar.add(firstSeparator);
        viewButton.setText("view");
        viewButton.setFocusable(false);
        viewButton.setHorizontalTextPosition(SwingConstants.CENTER);
        viewButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        viewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                onViewClicked(evt);

            }
        });
        actionToolBar.add(viewButton);
        actionToolBar.add(secondSeparator);
        printButton.setText("print");
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                onPrintClicked(evt);

            }
        });
        actionToolBar.add(printButton);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane fills the width; the action toolbar sits on the left and the accept
        // toolbar is pushed right by a stretchable gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 506, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(acceptToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Both toolbars share a 35-pixel-high row above the tree, aligned on their bottom edges.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(acceptToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();

    }

    private void onAcceptClicked(ActionEvent evt) {

        acceptRequests();

    }

    private void onViewClicked(ActionEvent evt) {

        DefaultMutableTreeNode node;
        TreePath path;
        RequestNode rq;
        
        // View acts on the one highlighted row, independent of which check boxes are ticked.
        path = requestTree.getSelectionPath();

        if (path != null) {

            node = (DefaultMutableTreeNode) path.getLastPathComponent();

            // Root and branch-group nodes hold a label or a branch, not a RequestNode, so
            // selecting them leads to the message below.
            if (node.getUserObject() instanceof RequestNode) {

                rq = (RequestNode) node.getUserObject();

                // A RequestNode built with the label-only constructor has no request and is
                // treated like no selection.
                if (rq.getRequest() != null) {

                    new TransferRequestDialog(rq.getRequest()).setVisible(true);

                } else {

                    JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select credit request"));
                    return;

                }

            } else {

                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select credit request"));
                return;

            }

        } else {

            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select credit request"));
            return;

        }

    }

    private void onFinishClicked(ActionEvent evt) {

        DefaultMutableTreeNode node;
        TreePath path;
        RequestNode qr;

        // Same three checks as in view; once past them, node and qr refer to a request leaf.
        path = requestTree.getSelectionPath();

        if (path != null) {

            node = (DefaultMutableTreeNode) path.getLastPathComponent();

            if (node.getUserObject() instanceof RequestNode) {

                qr = (RequestNode) node.getUserObject();

                if (qr.getRequest() == null) {

                    JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select credit request"));
                    return;

                }

            } else {

                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select credit request"));
                return;

            }

        } else {

            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select credit request"));
            return;

        }

        // Any answer but Yes, including closing the confirm box, cancels.
        if (JOptionPane.showConfirmDialog(rootPane, Message.bundle.translate("sure you want to finish the request"),
                Message.bundle.translate("finish"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        try {

            // The leaf is removed only after finish returns normally, so on an AppException the
            // request stays in the tree. Its branch-group node is kept even when it is left empty.
            TransferRequestService.finish(qr.getRequest());
            ((DefaultTreeModel) requestTree.getModel()).removeNodeFromParent(node);

        } catch(AppException a1) {

            ExMessage.show(rootPane, a1);

        }
    }

    private void onPrintClicked(ActionEvent evt) {

        DefaultMutableTreeNode node;
        TreePath path;
        RequestNode rq;

        path = requestTree.getSelectionPath();

        if (path != null) {

            node = (DefaultMutableTreeNode) path.getLastPathComponent();

            if (node.getUserObject() instanceof RequestNode) {

                rq = (RequestNode) node.getUserObject();

                if (rq.getRequest() != null) {

                    try {

                        // Printing goes through the shared MainFrame.cashDrawer; a PrintException
                        // is shown and nothing else changes.
                        MainFrame.cashDrawer.print(1, rq.getRequest());

                    } catch(PrintException p1) {

                        ExMessage.show(rootPane, p1);
                        return;

                    }

                } else {

                    JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select credit request"));
                    return;

                }

            } else {

                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select credit request"));
                return;

            }

        } else {

            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select credit request"));
            return;

        }

    }

    /**
     * Recursively visits the given leaf and every later leaf once each, reading the next leaf
     * first. Unchecked leaves and non-request leaves, such as an emptied branch group, are
     * skipped. Example: with A and B of branch 1 checked, then C of branch 2, A sets branch and B
     * matches. C mismatches, so the list is cleared, branch is set to null, and the AppException
     * stops the walk. Recursion depth grows with the number of leaves.
     */
    private void collectRequests(DefaultMutableTreeNode node) throws AppException {

        // The last leaf's getNextLeaf is null, which ends the recursion here.
        if (node == null)
            return;

        DefaultMutableTreeNode next = node.getNextLeaf();

        if (node.getUserObject() instanceof RequestNode) {

            RequestNode rn = (RequestNode) node.getUserObject();

            if (rn.isSelected()) {

                // The request is added before the branch check, so a mismatching one is briefly in
                // the list until the clear below.
                requests.add(rn.getRequest());
                
                // The first checked request fixes the branch that each later checked one must
                // equal by Sucursal.equals.
                if (branch == null)
                    branch = rn.getRequest().getBranch();
                
                else if (!branch.equals(rn.getRequest().getBranch())) {
                    // Both shared results are reset so a caller never sees a partial, mixed
                    // selection.
                    branch = null;
                    requests.clear();
                    throw new AppException("request from same branch");
                }
            
            }

        }

        collectRequests(next);

    }

    /**
     * Filled only by a successful accept. Before that, or after a mixed-branch failure, it is
     * empty.
     */
    public List<TraspasoSolicitud> getRequests() {

        return requests;

    }


    /**
     * With an empty tree, getFirstLeaf returns the root itself, whose object is not a RequestNode,
     * so the dialog closes with no requests. dispose runs only when the walk finishes without an
     * AppException, which keeps the dialog open for another try.
     */
    protected void acceptRequests() {

        try {
            
            collectRequests((DefaultMutableTreeNode)rootNode.getFirstLeaf());
            dispose();
            
        } catch(AppException a1) {
            
            ExMessage.show(rootPane, a1);
            
        }

    }

    /**
     * The caption comes from Basic.bundle, while the dialog's messages use Message.bundle.
     */
    protected String getCaption() {

        return Basic.bundle.translate("transfer");

    }

    /**
     * Builds one group node per run of consecutive requests with the same branch id, each holding
     * a check-box leaf per request labelled by its toString. Example: ids 3, 3, 5, 3 give a group
     * 3 with two leaves, a group 5, and a second group 3. Grouping therefore relies on the order
     * findPending returns.
     */
    private void loadRequests() throws AppException {

        List<TraspasoSolicitud> list;
        // Null only until the first request, which always opens a group because the id starts at
        // -1, so node is set before it is used.
        DefaultMutableTreeNode node = null;
        // Local id of the open group, shadowing the Sucursal field of the same name; -1 means no
        // group has been opened yet.
        int branch = -1;

        // With no pending requests the root stays childless and the tree shows only its label.
        list = TraspasoSolicitud.findPending(AppContext.current.branch);

        for(TraspasoSolicitud sol : list) {

            if (branch == -1
            || branch != sol.getBranchId()) {

                // The group node's object is the request's branch, so the renderer shows it as
                // plain text.
                node = new DefaultMutableTreeNode(sol.getBranch());
                rootNode.add(node);
                branch = sol.getBranchId();

            }

            node.add(new DefaultMutableTreeNode(new RequestNode(sol.toString(), sol)));

        }

        int count = requestTree.getRowCount();

        // expanding a row adds rows, so the count is read again each pass
        for(int pos = 0; pos < count; ) {

            // Rows are expanded top-down starting at row 0, so each newly revealed group is
            // reached later in the same loop and all levels end up open.
            requestTree.expandRow(pos++);
            count = requestTree.getRowCount();

        }

    }

    /**
     * Tree user object for one request leaf: a fixed label and request, plus a mutable check flag
     * that starts false.
     */
    private class RequestNode {

        protected final TraspasoSolicitud request;
        protected final String label;
        /**
         * Written only by RequestTreeEditor.getCellEditorValue and read by the renderer and
         * collectRequests.
         */
        protected boolean selected;

        public RequestNode(String label) {

            this.request = null;
            this.label = label;

        }

        public RequestNode(String label, TraspasoSolicitud request) {

            this.request = request;
            this.label = label;

        }

        public TraspasoSolicitud getRequest() {

            return request;

        }

        public boolean isSelected() {

            return selected;

        }

        public void setSelected(boolean select) {

            this.selected = select;

        }

        @Override
        public String toString() {

            return label;

        }

    }

    /**
     * One shared check box and one shared label are reconfigured and returned on each call, so a
     * returned component reflects only the latest cell drawn.
     */
    private class RequestTreeRenderer extends DefaultTreeCellRenderer {

        protected CheckBox checkBoxRenderer;
        protected JLabel labelRenderer;

        public RequestTreeRenderer() {

            checkBoxRenderer =  new CheckBox();
            labelRenderer = new JLabel();

        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                      boolean expanded, boolean leaf, int row, boolean hasFocus) {

            Object obj;

            // Values that are not a DefaultMutableTreeNode fall back to the inherited default
            // look.
            if (value instanceof DefaultMutableTreeNode) {

                obj = ((DefaultMutableTreeNode) value).getUserObject();

                if (obj instanceof RequestNode) {

                    this.renderNode((RequestNode)obj, selected);
                    return checkBoxRenderer;

                } else {

                    // Root and branch-group nodes render as plain text from the node's toString,
                    // which shows their user object.
                    this.renderText(value.toString(), selected);
                    return labelRenderer;

                }

            }

            return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        }

        /**
         * The check mirrors the node's flag; selection colours come from the inherited
         * DefaultTreeCellRenderer settings.
         */
        protected void renderNode(RequestNode qr, boolean selection) {

            checkBoxRenderer.setText(qr.toString());
            checkBoxRenderer.setSelected(qr.isSelected());

            if (selection) {

                checkBoxRenderer.setForeground(getTextSelectionColor());
                checkBoxRenderer.setBackground(getBackgroundSelectionColor());

            } else {

                checkBoxRenderer.setForeground(getTextNonSelectionColor());
                checkBoxRenderer.setBackground(getBackgroundNonSelectionColor());

            }            

        }

        protected void renderText(String str, boolean selection) {

            labelRenderer.setText(str);

            if (selection) {

                labelRenderer.setForeground(getTextSelectionColor());
                labelRenderer.setBackground(getBackgroundSelectionColor());


            } else {

                labelRenderer.setForeground(getTextNonSelectionColor());
                labelRenderer.setBackground(getBackgroundNonSelectionColor());


            }
            
        }

    }

    /**
     * Once a click ends an edit, JTree asks getCellEditorValue for the result, and that is where
     * the node's flag is actually updated.
     */
    private class RequestTreeEditor extends DefaultCellEditor {

        protected RequestNode editedNode;

        public RequestTreeEditor() {

            // DefaultCellEditor takes a JCheckBox here, and its delegate stops editing as soon as
            // the box is toggled.
            super(new CheckBox());

        }

        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {

            // The edited node is remembered so getCellEditorValue can write the new check state
            // back to it.
            editedNode = getNode(value);

            if (editedNode != null) {

                CheckBox check = (CheckBox) super.getComponent();

                check.setText(editedNode.toString());
                check.setSelected(editedNode.isSelected());
                return check;

            } else {

                // Non-request rows get a fresh read-only label, and editedNode is null, so nothing
                // is written back.
                return new JLabel(value.toString());

            }


        }

        /**
         * Returns null for anything that is not a DefaultMutableTreeNode holding a RequestNode.
         */
        public RequestNode getNode(Object obj) {

            if (obj instanceof DefaultMutableTreeNode) {

                obj = ((DefaultMutableTreeNode) obj).getUserObject();

                if (obj instanceof RequestNode) {

                    return (RequestNode) obj;

                } else {

                    return null;

                }

            } else {

                return null;

            }

        }

        /**
         * Returning the same RequestNode keeps it as the node's user object when the tree model
         * stores the edited value.
         */
        @Override
        public Object getCellEditorValue() {

            if (editedNode != null) {

                CheckBox check = (CheckBox) super.getComponent();
                editedNode.setSelected(check.isSelected());
                return editedNode;

            } else {

                return super.getComponent();

            }

        }
        
    }

    // GEN-BEGIN:variables
    private ActionButton acceptButton;
    private ActionButton2 finishButton;
    private JScrollPane scrollPane;
    private JToolBar.Separator firstSeparator;
    private JToolBar.Separator secondSeparator;
    private JToolBar acceptToolBar;
    private JToolBar actionToolBar;
    private ActionButton2 printButton;
    /**
     * Its model is replaced in initUi, and view, finish and print each read its selection path.
     */
    private JTree requestTree;
    private ActionButton2 viewButton;
    // GEN-END:variables

    public Sucursal getBranch() {
        // Null until accept finds a checked request, and null again after a mixed-branch failure.
        return branch;
    }

    /** Alias de {@link #getRequests()}: las solicitudes marcadas al aceptar (vacia si se cerro sin aceptar). */
    public List<TraspasoSolicitud> getSelectedRequests() {
        // Also empty after an accept that failed on mixed branches, because collectRequests clears
        // the list.
        return getRequests();
    }

    /** Alias de {@link #getBranch()}: la sucursal que hizo las solicitudes marcadas. */
    public Sucursal getSelectedBranch() {
        // Also null when accept succeeded with nothing checked.
        return getBranch();
    }
}
