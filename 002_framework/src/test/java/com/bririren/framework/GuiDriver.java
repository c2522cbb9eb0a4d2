package com.bririren.framework;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Drives the modal dialogs the library shows: waits for a showing dialog and acts on it on the
 * event thread.
 */
final class GuiDriver {

    private GuiDriver() {
    }

    /** Starts a thread that acts on the next showing dialog whose title starts with the given text. */
    static Thread onDialog(final String titlePrefix, final Consumer<JDialog> action) {
        final Thread thread = new Thread(() -> {
            final long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()
                            && String.valueOf(((JDialog) window).getTitle()).startsWith(titlePrefix)) {
                        try {
                            Thread.sleep(200);
                            SwingUtilities.invokeAndWait(() -> action.accept((JDialog) window));
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The button showing the text, anywhere inside the container. */
    static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                final AbstractButton found = button((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every component of the type inside the container, depth first. */
    static <T> List<T> findAll(Container container, Class<T> type) {
        final List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(findAll((Container) component, type));
            }
        }
        return found;
    }

    /** The first component of the type inside the container, depth first. */
    static <T extends Component> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                final T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
