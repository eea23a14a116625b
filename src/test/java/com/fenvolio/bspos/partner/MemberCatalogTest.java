/*
 * Tests the member editor opened from the member list, with the camera and the fingerprint reader
 * taking their pictures from image files named in settings. Before each test two 8 by 8 PNGs are
 * written to a temporary directory and set as "camera image" and "fingerprint image"; after the
 * test the settings are cleared. The tests compare the stored columns byte for byte with those
 * files. One test saves a new member; the other checks that an empty name is refused and that
 * cancelling the photo keeps the one already stored.
 */
package com.fenvolio.bspos.partner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.camera.PhotoCaptureDialog;
import com.fenvolio.bspos.customer.CustomerDialog;
import com.fenvolio.bspos.footprint.FootprintReadingFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The member catalogue (sales, membership, member): a new member with photo and fingerprint, and its edit. */
class MemberCatalogTest {

    @TempDir
    Path temp;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // The pixel colours differ so the two files are not identical, and a photo stored in place
        // of the fingerprint, or the reverse, fails the byte checks.
        AppContext.settings.put("camera image", image("photo.png", 0xff0000).toString());
        AppContext.settings.put("fingerprint image", image("finger.png", 0x000000).toString());
    }

    @AfterEach
    void stop() {
        Program.stop();
        AppContext.settings.put("camera image", null);
        AppContext.settings.put("fingerprint image", null);
    }

    private Path image(String name, int rgb) throws Exception {
        // An 8 by 8 black image with only the pixel at (1, 1) set to rgb, written as PNG under the
        // given name.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, rgb);
        Path file = temp.resolve(name);
        ImageIO.write(image, "png", file.toFile());
        return file;
    }

    private static void closed(Window window) {
        // Waits up to 200 times 50 ms, 10 s, for the window to close, then asserts that it did.
        for (int i = 0; i < 200 && window.isShowing(); i++) {
            Ui.sleep(50);
        }
        assertEquals(false, window.isShowing(), "the window is still open");
    }

    /** Opens the editor from the member list with the button (new or edit). */
    private static CustomerDialog editor(String button) {
        Program.menu("sales->membership->member");
        // The member list is a SocioDialog, and the button names the editor mode, new or edit.
        Ui.click(Ui.await(SocioDialog.class, d -> true), button);
        return Ui.await(CustomerDialog.class, d -> true);
    }

    @Test
    void aNewMemberIsSavedWithPhotoFingerprintAndTheDefaultCountry() throws Exception {
        CustomerDialog editor = editor("new");
        Object panel = editor.getForm();
        Program.type(panel, "nameField", "Ana Lopez");
        Program.type(panel, "streetField", "Hidalgo 12");
        Program.type(panel, "phoneField", "5551234");
        Ui.click(editor, "take");
        // Accept takes the configured camera image as the member's photo.
        Ui.click(Ui.await(PhotoCaptureDialog.class, d -> true), "accept");
        Ui.click(editor, "footprint");
        Ui.click(Ui.await(FootprintReadingFrame.class, d -> true), "accept");
        Ui.click(editor, "save");
        closed(editor);
        // The country is never typed, so MEX here is the default the editor sets.
        assertEquals("Hidalgo 12|5551234|MEX", TestDatabase.value("select s.calle || '|' || s.telefono || '|' || p.clave"
                + " from socio s join cat_pais p on p.id = s.cat_pais_id where s.nombre = 'Ana Lopez'"));
        // The photo is stored unchanged, byte for byte as the file.
        assertArrayEquals(Files.readAllBytes(temp.resolve("photo.png")), (byte[]) TestDatabase.value("select foto from socio"));
        assertArrayEquals(Files.readAllBytes(temp.resolve("finger.png")), (byte[]) TestDatabase.value("select huella from socio"));
    }

    @Test
    void anEditWithoutANameIsRefusedAndACancelledPhotoKeepsTheStoredOne() throws Exception {
        // The bytea hex literal stores the four bytes 1, 2, 3 and 4, checked at the end of the
        // test.
        TestDatabase.execute("insert into socio(nombre, activo, foto) values ('Ana', true, '\\x01020304')");
        CustomerDialog editor = editor("edit");
        Object panel = editor.getForm();
        Ui.click(editor, "take");
        Ui.click(Ui.await(PhotoCaptureDialog.class, d -> true), "cancel");
        Program.type(panel, "nameField", "");
        Ui.click(editor, "save");
        // OK closes the message and the editor stays open for a second save.
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        Program.type(panel, "nameField", "Ana Maria");
        Ui.click(editor, "save");
        closed(editor);
        assertEquals("Ana Maria", TestDatabase.value("select nombre from socio"));
        // The photo is still the stored one even though a capture was started and cancelled.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, (byte[]) TestDatabase.value("select foto from socio"));
    }
}
