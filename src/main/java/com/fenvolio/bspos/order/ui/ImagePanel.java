/*
 * Shows one order's images in a scrollable dialog, one at a time, with previous and next
 * navigation, stepwise zoom and mouse-drag panning. The images list, the current index and the
 * zoom scale are shared state. Navigation and the add and remove handlers change the index, and
 * each of them ends in showImage, which decodes the current image's bytes and rescales them. Add
 * and remove are wired only when the dialog is editable, and both call the process-order service
 * before touching the local list.
 */
package com.fenvolio.bspos.order.ui;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsbs.processorder.core.model.OrderImage;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class ImagePanel extends BaseDialog {

  private JLabel imageLabel;
  private JScrollPane imageScroll;

  private ActionButton2 previousButton;
  private ActionButton2 nextButton;
  private ActionButton2 zoomInButton;
  private ActionButton2 zoomOutButton;
  private ActionButton2 addButton;
  private ActionButton2 removeButton;

  /**
   * Replaced as a whole by loadImages. Whenever the list is not empty, index must stay within its
   * bounds, and navigate and the remove handler keep it there.
   */
  private List<OrderImage> images = new ArrayList<>();
  private int index = 0;
  /**
   * Multiplier for the decoded image's pixel size. It goes back to 1.0 whenever a different image
   * becomes current.
   */
  private double scale = 1.0;

  /**
   * Point of the last mouse press on the label; each drag measures its offset from this point.
   */
  private Point dragOrigin = null;

  private final ReportService service;
  private final boolean editable;
  private final Integer orderId;

  /**
   * All three fields are set before initComponents, which reads them to wire the buttons and load
   * the images.
   */
  public ImagePanel(boolean editable, Integer orderId,
      ReportService service) {
    this.editable = editable;
    this.orderId = orderId;
    this.service = service;
    initComponents();
  }

  private void initComponents() {

    try {
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(5, 5, 5, 5);

      // IMAGE AREA
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1;
      gbc.weighty = 1;

      imageLabel = new JLabel("", JLabel.CENTER);
      imageLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
      imageScroll = new JScrollPane(imageLabel);
      imageScroll.setPreferredSize(new Dimension(800, 500));
      add(imageScroll, gbc);

      // BUTTON PANEL
      JPanel buttonPanel = new JPanel();

      previousButton = new ActionButton2("previous");
      nextButton = new ActionButton2("next");
      zoomInButton = new ActionButton2("zoomin");
      zoomOutButton = new ActionButton2("zoomout");
      addButton = new ActionButton2("add");
      removeButton = new ActionButton2("remove");

      buttonPanel.add(previousButton);
      buttonPanel.add(nextButton);
      buttonPanel.add(zoomInButton);
      buttonPanel.add(zoomOutButton);
      buttonPanel.add(addButton);
      buttonPanel.add(removeButton);

      gbc.gridy = 1;
      gbc.weighty = 0;
      add(buttonPanel, gbc);

      // PANNING (drag with mouse)
      imageLabel.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
          dragOrigin = e.getPoint();
        }
      });

      imageLabel.addMouseMotionListener(new MouseMotionAdapter() {
        @Override
        public void mouseDragged(MouseEvent e) {
          if (dragOrigin != null) {
            JViewport viewport = imageScroll.getViewport();
            Point vp = viewport.getViewPosition();
            // The view moves opposite to the mouse offset from the press point, so the picture
            // follows the pointer: dragging 30 px right shifts the view position 30 px left.
            vp.translate(dragOrigin.x - e.getX(),
                dragOrigin.y - e.getY());
            imageLabel.scrollRectToVisible(
                new Rectangle(vp, viewport.getSize()));
          }
        }
      });

      // ACTIONS
      previousButton.addActionListener(e -> navigate(-1));
      nextButton.addActionListener(e -> navigate(1));
      zoomInButton.addActionListener(e -> zoom(1.25));
      // 1.25 and 0.8 are reciprocals, so one zoom in followed by one zoom out brings the scale
      // back to about 1.0.
      zoomOutButton.addActionListener(e -> zoom(0.8));

      // Without edit rights the add and remove buttons are still shown but get no listeners, so
      // clicking them does nothing.
      if (editable) {
        addButton.addActionListener(e -> {
          JFileChooser fc = new JFileChooser();
          if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

            try {

              // The whole file is read into memory and sent to the service, which returns the
              // stored image. That image is appended and made current at scale 1.0. Any failure,
              // including the file read, is shown as a message and leaves the list unchanged.
              byte[] dataArr = Files.readAllBytes(
                  Paths.get(fc.getSelectedFile().getPath()));

              OrderImage newImage = service.getProcessOrderService()
                  .addImage(orderId, dataArr);

              images.add(newImage);
              index = images.size() - 1;
              scale = 1.0;
              showImage();

            } catch (Exception ex) {
              ExMessage.show(rootPane, ex);
            }
          }
        });

        removeButton.addActionListener(e -> {
          if (!images.isEmpty()) {

            try {

              OrderImage current = images.get(index);
              // The service removal runs first, so if it throws AppException the local list and
              // the index stay as they were.
              service.getProcessOrderService()
                  .removeImage(orderId,
                      current.getId());

              images.remove(index);

              if (images.isEmpty()) {
                imageLabel.setIcon(null);
              } else {
                // Steps back one position, clamped at 0. Removing index 2 of three images shows
                // index 1, while removing index 0 shows the image that moved into slot 0.
                index = Math.max(0, index - 1);
                showImage();
              }
            } catch (AppException ex) {
              ExMessage.show(rootPane, ex);
            }
          }
        });
      }

      Basic.applyStyle(this.getComponents());
      setSize(800, 600);
      this.pack();
      setLocationRelativeTo(null);
      this.applySettings();
      // Images load last, after the layout and settings are applied. An AppException from the
      // lookup lands in the catch below, and the list stays empty.
      loadImages();
    } catch (AppException ex) {
      // Any AppException raised while building the dialog or loading images is both logged and
      // shown to the user.
      Logger.getGlobal()
          .log(Level.SEVERE, ex.getMessage(), ex);
      ExMessage.show(rootPane, ex);
    }
  }

  private void navigate(int delta) {
    int newIndex = index + delta;
    // Out-of-range moves are ignored, so previous on the first image or next on the last changes
    // nothing, the scale included.
    if (newIndex >= 0 && newIndex < images.size()) {
      index = newIndex;
      scale = 1.0;
      showImage();
    }
  }

  private void zoom(double factor) {
    scale *= factor;
    showImage();
  }

  private void showImage() {
    try {

      if (images.isEmpty()) {
        imageLabel.setIcon(null);
        return;
      }

      // The current image is decoded from its stored bytes on every call, including each zoom
      // step.
      BufferedImage original = ImageIO.read(
          new ByteArrayInputStream(images.get(index)
              .getData()));

      // ImageIO.read returns null when no installed reader recognises the bytes. Turning that into
      // an IOException sends it to the same error message as a read failure.
      if (original == null) {
        throw new IOException("Unsupported image format");
      }

      // Sizes are truncated toward zero: a 400x300 image becomes 500x375 at scale 1.25 and 320x240
      // at 0.8.
      int w = (int) (original.getWidth() * scale);
      int h = (int) (original.getHeight() * scale);

      Image scaled = original.getScaledInstance(w, h, Image.SCALE_SMOOTH);

      imageLabel.setIcon(new ImageIcon(scaled));
      // The label's preferred size follows the scaled image, so after revalidate the scroll pane's
      // bars match the new size.
      imageLabel.setPreferredSize(new Dimension(w, h));
      imageLabel.revalidate();

    } catch (IOException ex) {

      ExMessage.show(rootPane, ex);

    }
  }

  @Override
  protected void onReset() {
  }

  @Override
  protected String getDisplayName() {
    return Basic.labels.getText("image");
  }

  private void loadImages() throws AppException {

    // The service's list replaces the field outright. Index is still 0 at this point, so the first
    // image is shown.
    images = service.getProcessOrderService()
        .getImages(orderId);
    showImage();
  }

}
