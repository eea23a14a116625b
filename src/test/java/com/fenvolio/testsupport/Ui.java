package com.fenvolio.testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Finds the program's windows and drives their components, from the test thread. */
public final class Ui {

    private Ui() {
    }

    /** Waits up to 20 s for a showing window that matches. */
    public static <T extends Window> T await(Class<T> type, Predicate<T> match) {
        // Checks every 100 ms until 20 s have passed.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                // Window.getWindows also lists disposed windows; isShowing leaves them out.
                if (type.isInstance(w) && w.isShowing() && match.test(type.cast(w))) {
                    return type.cast(w);
                }
            }
            sleep(100);
        }
        throw new AssertionError("no window " + type.getSimpleName() + " appeared");
    }

    /** Waits for a JOptionPane dialog and returns its message text. */
    public static JDialog awaitMessage() {
        return await(JDialog.class, d -> find(d, JOptionPane.class) != null);
    }

    public static String messageOf(JDialog dialog) {
        Object message = find(dialog, JOptionPane.class).getMessage();
        return String.valueOf(message);
    }

    /**
     * Waits for an option pane (message, confirmation or option dialog), answers it with the value
     * (JOptionPane.OK_OPTION, YES_OPTION, NO_OPTION or one of its options) and returns its message.
     */
    public static String answer(Object value) {
        JDialog dialog = awaitMessage();
        JOptionPane pane = find(dialog, JOptionPane.class);
        // Read before answering, since the dialog closes afterwards.
        String text = String.valueOf(pane.getMessage());
        // Setting the value on the EDT closes the pane and becomes what its show…Dialog call
        // returns.
        SwingUtilities.invokeLater(() -> pane.setValue(value));
        long end = System.currentTimeMillis() + 10_000;
        // Waits up to 10 s for the dialog to close; if it stays open, there is no failure here.
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            sleep(50);
        }
        return text;
    }

    public static <T extends Component> T find(Container root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends Component> void collect(Container root, Class<T> type, List<T> found) {
        // Depth first, each parent before its children: this order gives the index used by type().
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    /** Presses (later, on the EDT) the first button whose text is the given text. */
    public static void click(Container root, String text) {
        for (AbstractButton b : findAll(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                // Later on the EDT, so a modal dialog that the click opens does not block the test
                // thread.
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Runs the job on its own thread, as the program's menu would, so the test can answer its dialogs. */
    public static <T> FutureTask<T> start(Callable<T> job) {
        FutureTask<T> task = new FutureTask<>(job);
        Thread thread = new Thread(task, "job");
        // Daemon, so a job stuck in an unanswered dialog does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    /** The job's result, waiting up to 60 s; its exception is rethrown. */
    public static <T> T result(FutureTask<T> task) throws Exception {
        try {
            return task.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException ex) {
            // The job's own exception is rethrown; an Error stays wrapped. After 60 s a
            // TimeoutException is thrown.
            if (ex.getCause() instanceof Exception) {
                throw (Exception) ex.getCause();
            }
            throw ex;
        }
    }

    /** Sets the text of the n-th text component. */
    public static void type(Container root, int index, String text) {
        // The index counts in depth-first order; too few components throws
        // IndexOutOfBoundsException.
        JTextComponent field = findAll(root, JTextComponent.class).get(index);
        onEdt(() -> field.setText(text));
    }

    public static List<String> labels(Container root) {
        List<String> texts = new ArrayList<>();
        for (JLabel l : findAll(root, JLabel.class)) {
            texts.add(l.getText());
        }
        return texts;
    }

    /** Closes every window the test left open. */
    public static void closeAll() {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    public static void onEdt(Runnable r) {
        try {
            // Already on the EDT: invokeAndWait would throw here, so the code runs directly.
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                // Caught on the EDT and rethrown here, so the test sees the runtime exception with
                // its own type.
                AtomicReference<RuntimeException> failure = new AtomicReference<>();
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        r.run();
                    } catch (RuntimeException ex) {
                        failure.set(ex);
                    }
                });
                if (failure.get() != null) {
                    throw failure.get();
                }
            }
        } catch (RuntimeException ex) {
            // Runtime exceptions pass through as they are; only checked ones, such as an
            // interrupt, become an AssertionError.
            throw ex;
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            // The interrupt flag is restored, and the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }
}
