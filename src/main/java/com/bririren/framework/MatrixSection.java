package com.bririren.framework;

/**
 * One row or column of the input view's matrix: the key the MatrixAdapter maps beans to, and the
 * name shown beside or instead of it (MatrixAdapter.getSectionDisplayMode).
 */
public class MatrixSection {

    public MatrixSection(String sectionKey, String sectionName) {
        this.sectionKey = sectionKey;
        this.sectionName = sectionName;
    }

    public String getSectionKey() {
        return sectionKey;
    }

    public String getSectionName() {
        return sectionName;
    }
    private final String sectionKey;
    private final String sectionName;
}
