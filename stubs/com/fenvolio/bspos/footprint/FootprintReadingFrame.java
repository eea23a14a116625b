/*
 * STAND-IN for the fingerprint reader window (com.fenvolio.bspos.footprint.FootprintReadingFrame): the
 * reader is not rebuilt. Reading a finger reads the image file that the setting "fingerprint image" names
 * (so enrolled prints differ by file), shows it with accept and cancel, and on accept hands its bytes
 * over. See README, "Stand-ins".
 */
package com.fenvolio.bspos.footprint;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Modal reader window: the finger read, accept or cancel. Also used for employees. */
public class FootprintReadingFrame extends JDialog {

    private ByteArrayOutputStream image;
    private boolean accepted;

    public FootprintReadingFrame() {
        setModal(true);
        setTitle(Basic.bundle.translate("read footprint"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JLabel view = new JLabel("", SwingConstants.CENTER);
        JButton acceptButton = new JButton(Basic.bundle.translate("accept"));
        JButton cancelButton = new JButton(Basic.bundle.translate("cancel"));
        String path = AppContext.settings.get("fingerprint image");
        try {
            byte[] data = Files.readAllBytes(Paths.get(path));
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(data));
            if (picture == null) {
                throw new IllegalArgumentException(path);
            }
            image = new ByteArrayOutputStream();
            image.write(data);
            double scale = Math.min(1.0, Math.min(320.0 / picture.getWidth(), 240.0 / picture.getHeight()));
            view.setIcon(new ImageIcon(picture.getScaledInstance((int) (picture.getWidth() * scale),
                    (int) (picture.getHeight() * scale), Image.SCALE_SMOOTH)));
        } catch (Exception ex) {
            view.setText(Basic.bundle.translate("fingerprint reader not available") + ": " + path);
            acceptButton.setEnabled(false);
        }
        acceptButton.addActionListener(e -> { accepted = true; dispose(); });
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        buttons.add(cancelButton);
        getContentPane().add(view, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    public boolean isAccepted() {
        return accepted;
    }

    /** The finger image (the image file's bytes) if accepted, otherwise null. */
    public ByteArrayOutputStream getImageStream() {
        return accepted ? image : null;
    }
}
