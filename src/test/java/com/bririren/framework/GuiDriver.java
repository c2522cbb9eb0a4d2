package com.bririren.framework;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Drives the modal dialogs the library shows: waits for a showing dialog and acts on it on the
 * event thread. Also the tests' one copy of the event-thread calls and component lookups.
 */
final class GuiDriver {

    private GuiDriver() {
    }

    /**
     * Starts a thread that acts on the next showing dialog whose title starts with the given text.
     * An action that fails disposes its dialog, and get() on the returned task throws the failure.
     */
    static FutureTask<Void> onDialog(final String titlePrefix, final Consumer<JDialog> action) {
        final FutureTask<Void> task = new FutureTask<>(() -> {
            final long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()
                            && String.valueOf(((JDialog) window).getTitle()).startsWith(titlePrefix)) {
                        Thread.sleep(200);
                        onEdt(() -> {
                            try {
                                action.accept((JDialog) window);
                            } catch (RuntimeException | Error ex) {
                                window.dispose();
                                throw ex;
                            }
                            return null;
                        });
                        return null;
                    }
                }
                Thread.sleep(50);
            }
            return null;
        });
        final Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    /** Runs the callable on the event thread and hands back its value, or throws what it threw. */
    static <T> T onEdt(final Callable<T> callable) throws Exception {
        final List<T> result = new ArrayList<>();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(callable.call());
            } catch (Throwable ex) {
                failure.set(ex);
            }
        });
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        } else if (failure.get() != null) {
            throw (Exception) failure.get();
        }
        return result.get(0);
    }

    /** Polls the condition on the event thread for up to 10 s. */
    static void waitFor(final Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** The button showing the text or holding the action, anywhere inside the container. */
    static AbstractButton button(Container container, Object actionOrText) {
        for (AbstractButton button : findAll(container, AbstractButton.class)) {
            if (button.getAction() == actionOrText || actionOrText.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + actionOrText);
    }

    /** The component of the given name, anywhere inside the container. */
    @SuppressWarnings("unchecked")
    static <T extends Component> T named(Container container, String name) {
        for (Component component : container.getComponents()) {
            if (name.equals(component.getName())) {
                return (T) component;
            }
            if (component instanceof Container) {
                final T found = named((Container) component, name);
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
