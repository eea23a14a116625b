/*
 * Borderless 600 by 300 splash window that animates on a Swing timer: each 20 ms tick moves an
 * image right and a loading text down, then repaints black background, image and text. When the
 * text passes the bottom edge, the timer stops and the window disposes itself.
 */
package com.fenvolio.bspos.main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JWindow;
import javax.swing.Timer;

public class SplashWindow extends JWindow {
    /**
     * Starts at -100 so the 100-pixel-wide image slides in from outside the left edge.
     */
    private int imageX = -100;
    private int textY = 0;
    private Timer timer;
    private Image image;

    public SplashWindow() {
        setSize(600, 300);
        setLocationRelativeTo(null);
        // Cargar la imagen de imagen1.jpg
        image = new ImageIcon("imagen1.jpg").getImage();

        // Configurar el temporizador para la animación
        timer = new Timer(20, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                imageX += 4; // Mover la imagen hacia la derecha
                textY += 2;  // Mover el texto hacia abajo
                repaint();
                // At 2 pixels per tick, textY first exceeds 300 on tick 151, about 3,020 ms after
                // showSplash.
                if (textY > getHeight()) {
                    timer.stop();
                    dispose();
                }
            }
        });
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(Color.BLACK);
        // Filling the whole area each frame erases the image and text drawn at their previous
        // positions.
        g.fillRect(0, 0, getWidth(), getHeight());
        // Dibujar la imagen y el texto
        g.drawImage(image, imageX, 80, 100, 100, this);
        g.setColor(Color.WHITE);
        g.setFont(new Font("Arial", Font.BOLD, 24));
        g.drawString("Cargando aplicación...", 180, textY);
    }

    public void showSplash() {
        // The animation begins only here; constructing the window starts nothing.
        setVisible(true);
        timer.start();
    }
}
