package msmt.postprocessor;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the running program as a user would: clicks menu items by their component names and
 * answers the dialogs they open.
 */
final class SwingDriver {

    private static final long WAIT_MILLIS = 30000;

    private SwingDriver() {
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!onEdt(condition::holds)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Throwable ex) {
                error.set(ex);
            }
        });
        if (error.get() instanceof Error) {
            throw (Error) error.get();
        } else if (error.get() != null) {
            throw (Exception) error.get();
        }
        return result.get();
    }

    static Frame mainFrame() throws Exception {
        waitUntil("the main window", () -> mainFrameOrNull() != null && mainFrameOrNull().isShowing());
        return onEdt(SwingDriver::mainFrameOrNull);
    }

    /** The named component in the container, menus included; null when there is none. */
    static Component find(Container root, String name) {
        return find(root, c -> name.equals(c.getName()));
    }

    /** The first component of the type in the container; null when there is none. */
    static <T> T find(Container root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The first component in the container that passes the test, menus included; null if none. */
    static Component find(Container root, Predicate<Component> test) {
        Component[] children = (root instanceof JMenu) ? ((JMenu) root).getMenuComponents()
                : root.getComponents();
        for (Component c : children) {
            if (test.test(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the named menu item or button, later on the event thread. */
    static void click(Frame frame, String name) throws Exception {
        AbstractButton button = onEdt(() -> (AbstractButton) find(frame, name));
        if (button == null) {
            fail("no " + name);
        }
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The first showing dialog that holds a component of the type. */
    static <T> T waitForDialog(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<T>();
        waitUntil("a dialog with " + type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w != mainFrameOrNull()) {
                    T t = (w instanceof Container) ? find((Container) w, type) : null;
                    if (t != null) {
                        found.set(t);
                        return true;
                    }
                }
            }
            return false;
        });
        return found.get();
    }

    private static Frame mainFrameOrNull() {
        for (Frame f : Frame.getFrames()) {
            if ("mainFrame".equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    /** Picks the file in the chooser that is showing. */
    static void choose(File file) throws Exception {
        JFileChooser chooser = waitForDialog(JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    /** Presses the approve button of the chooser that is showing, on the name its field holds. */
    static void approve() throws Exception {
        JFileChooser chooser = waitForDialog(JFileChooser.class);
        onEdt(() -> {
            String text = chooser.getUI().getApproveButtonText(chooser);
            ((AbstractButton) find(chooser, c -> c instanceof JButton
                    && text.equals(((JButton) c).getText()))).doClick();
            return null;
        });
    }

    /** Answers the message or confirm dialog that is showing; returns its message. */
    static String answer(int option) throws Exception {
        JOptionPane pane = waitForDialog(JOptionPane.class);
        return onEdt(() -> {
            String message = String.valueOf(pane.getMessage());
            pane.setValue(option);
            return message;
        });
    }
}
