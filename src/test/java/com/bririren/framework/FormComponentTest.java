/*
 * Checks the form components a FormComponentDispatcher hands out over a SampleBean block: text
 * masking and trimming, the from-to array of a pair, a disabled date picker, and when a constant
 * combo stops cell editing. Security controls and transforms are built as dynamic proxies that
 * answer only the calls each test cares about. JUnit makes a new instance for each test, so every
 * test gets a fresh block and dispatcher, which tearDown cleans up.
 */
package com.bririren.framework;

import static org.junit.Assert.*;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.apache.commons.beanutils.PropertyUtils;
import org.junit.After;
import org.junit.Test;

/**
 * Rules of the form components the criteria form rests on: the mask of a hidden field, the
 * texts result and the from-to result of a pair.
 */
public class FormComponentTest {

    public static class DatedBean {
        private Date day;

        public Date getDay() {
            return day;
        }

        public void setDay(Date day) {
            this.day = day;
        }
    }

    /**
     * No buffering thread class is given, and no test here loads data.
     */
    private final Block block = new Block(SampleBean.class, null);
    private final FormComponentDispatcher dispatcher = new FormComponentDispatcher(block, new DefaultCellEditor(new JTextField()));

    @After
    public void tearDown() {
        dispatcher.cleanup();
    }

    @Test
    public void textsMaskHiddenFieldAndReadBackTrimmedValue() throws Exception {
        // The handler answers true to every call except isViewFieldAllowed for the field name,
        // which gets false.
        block.setSecurityControl((SecurityControl) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SecurityControl.class},
                (proxy, method, args) -> !(method.getName().equals("isViewFieldAllowed") && "name".equals(args[1]))));
        final SampleBean values = new SampleBean(7, "secret", null);

        // The hidden name shows as six asterisks and cannot be edited, but the result is still the
        // bean's real value.
        final FormTextsComponent texts = (FormTextsComponent) dispatcher.getFormComponent(item(values, "name"), null, true, false);
        assertEquals("******", texts.getTextField().getText());
        assertFalse(texts.getTextField().isEditable());
        assertEquals("secret", texts.getResultValue());

        // The dispatcher hands back the same texts component, now set up for id, so the earlier
        // reference shows 7. The result is trimmed, and blank text gives null rather than an empty
        // string.
        dispatcher.getFormComponent(item(values, "id"), null, true, false);
        assertEquals("7", texts.getTextField().getText());
        texts.getTextField().setText("  12 ");
        assertEquals("12", texts.getResultValue());
        texts.getTextField().setText(" ");
        assertNull(texts.getResultValue());
    }

    @Test
    public void pairReadsFromAndToValuesBeans() throws Exception {
        final DatedBean from = new DatedBean();
        from.setDay(new GregorianCalendar(2024, 0, 15).getTime());
        final PairItem pair = new PairItem(new PropertyDescriptor("day", DatedBean.class), from, new DatedBean(), false);

        // The from bean's date fills the first slot, and the empty to bean gives null in the
        // second.
        final Object[] result = (Object[]) ((FormComponent) dispatcher.getFormComponent(pair, null, true, false)).getResultValue();
        assertArrayEquals(new Object[]{from.getDay(), null}, result);
    }

    @Test
    public void aReadOnlyDateCannotBePickedAndAConstantSelectionStopsEditingOnce() throws Exception {
        final FormItem day = new FormItem(new PropertyDescriptor("day", DatedBean.class), new DatedBean(), null, null, false, false);
        // Passing false as the third argument leaves the date picker's button disabled.
        assertFalse(GuiDriver.find((FormDateComponent) dispatcher.getFormComponent(day, null, false, false), JButton.class).isEnabled());

        // A one-element array lets the anonymous editor count its calls; its stopCellEditing
        // answers true.
        final int[] stops = {0};
        final FormConstantComponent constant = new FormConstantComponent(block, new DefaultCellEditor(new JTextField()) {
            @Override
            public boolean stopCellEditing() {
                return ++stops[0] > 0;
            }
        });
        // peekMapping returns a mutable map from the code a to Alpha; every other call returns
        // null.
        final TransformSupport codes = (TransformSupport) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{TransformSupport.class},
                (proxy, method, args) -> method.getName().equals("peekMapping") ? new HashMap<>(Collections.singletonMap("a", "Alpha")) : null);
        final SampleBean values = new SampleBean(7, "a", null);
        // Setting up with the current value a must not stop editing; only the later selection
        // does, and exactly once.
        constant.setup(new FormItem(PropertyUtils.getPropertyDescriptor(values, "name"), values, codes, null, false, false), null, true, false, false);
        assertEquals(0, stops[0]);
        GuiDriver.find(constant, JComboBox.class).setSelectedIndex(0);
        assertEquals(1, stops[0]);
    }

    /**
     * A plain FormItem with null for the two middle arguments and both flags false.
     */
    private static FormItem item(Object values, String fieldName) throws Exception {
        return new FormItem(PropertyUtils.getPropertyDescriptor(values, fieldName), values, null, null, false, false);
    }
}
